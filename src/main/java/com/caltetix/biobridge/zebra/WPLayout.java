/*
 * Builds FrameLayout.LayoutParams for views placed in a FrameLayout, scaling design units to the
 * screen by the ratio realWidth / range read from ZSystem. The constructor reads the display size
 * and status bar height once and derives the top and bottom bar heights from them. Each fluent
 * method then either replaces layoutParams with a new area preset or adjusts the margins and
 * gravity of the current one, and callers finish with getWPLayout. The reSize flag records that
 * the size was given in scaled units, so reMargeTitle scales its margins the same way. Several
 * presets create a new LayoutParams, so call them before reGravity or reMarge, or those settings
 * are lost.
 */
package com.caltetix.biobridge.zebra;

import android.view.Gravity;
import android.widget.FrameLayout;

public class WPLayout {
    public final int realWidth;
    public final int realHeight;

    public final int range;
    public final int statusBarHeight;
    public final int topBarHeight; //顶部状态栏+TopBar
    public final int bootomBarHeight;
    public FrameLayout.LayoutParams layoutParams;
    public boolean reSize;

    public WPLayout(int width, int height) {
        super();
        realWidth = ZSystem.getDisplayWidth();
        realHeight = ZSystem.getDisplayHeight();

        range = ZSystem.getDisplayRange();
        statusBarHeight = ZSystem.getStatusBarHeight();
        // Multiplying before dividing keeps integer precision. For example, with a realWidth of
        // 1080 and a range of 360, 40 units become 43200 / 360 = 120 px, added to the status bar
        // height.
        topBarHeight = statusBarHeight + realWidth * 40 / range;
        bootomBarHeight = realWidth * 62 / range;
        reSize = false;
        layoutParams = new FrameLayout.LayoutParams(width, height);
    }

    public FrameLayout.LayoutParams getWPLayout() {
        return layoutParams;
    }

    public WPLayout reGravity(int gravity) {
        layoutParams.gravity = gravity;
        return this;
    }

    public WPLayout reMarge(int left, int top, int right, int bottom) {
        layoutParams.setMargins(left, top, right, bottom);
        return this;
    }

    public WPLayout reMargeTitle(int left, int top, int right, int bottom) {
        // In scaled mode each margin is converted with realWidth / range, but the status bar
        // height is added after that conversion because it is already in pixels. Without reSize
        // the margins are taken as raw pixels.
        if (reSize) {
            layoutParams.setMargins(left * realWidth / range, statusBarHeight + top * realWidth / range, right * realWidth / range, bottom * realWidth / range);
        } else layoutParams.setMargins(left, statusBarHeight + top, right, bottom);
        return this;
    }

    public WPLayout reSizeMarge(int left, int top, int right, int bottom) {
        layoutParams.setMargins(left * realWidth / range, top * realWidth / range, right * realWidth / range, bottom * realWidth / range);
        return this;
    }

    public WPLayout reSize(int width, int height) {
        // Replacing the params object discards any gravity or margins set earlier. Setting reSize
        // makes a later reMargeTitle call scale its margins too.
        layoutParams = new FrameLayout.LayoutParams(width * realWidth / range, height * realWidth / range);
        reSize = true;
        return this;
    }

    public WPLayout FullArea() {
        layoutParams = new FrameLayout.LayoutParams(realWidth, realHeight);
        return this;
    }

    public WPLayout CenterAera() {
        // The height leaves out both bars, but no margin or gravity is set, so the area sits at
        // the top unless the caller adds a margin.
        layoutParams = new FrameLayout.LayoutParams(realWidth, realHeight - topBarHeight - bootomBarHeight);
        return this;
    }

    public WPLayout CenterTopAera() {
        // The height excludes the status bar and the bottom bar. The top margin pushes the area
        // below the status bar, so it ends where the bottom bar begins.
        layoutParams = new FrameLayout.LayoutParams(realWidth, realHeight - bootomBarHeight - statusBarHeight);
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        return this;
    }

    public WPLayout RAera() {
        // This area fills everything below the top bar. The top margin equals the height that was
        // removed, so the area ends flush with the bottom of the screen.
        layoutParams = new FrameLayout.LayoutParams(realWidth, realHeight - topBarHeight);
        layoutParams.setMargins(0, topBarHeight, 0, 0);
        return this;
    }

    public WPLayout BottomAera() {
        layoutParams = new FrameLayout.LayoutParams(realWidth, bootomBarHeight);
        layoutParams.gravity = Gravity.BOTTOM;
        return this;
    }

    public WPLayout topBar() {
        layoutParams = new FrameLayout.LayoutParams(realWidth, topBarHeight);
        return this;
    }

    public WPLayout HomeDeviceAera() {
        // The height is the screen minus 250 scaled units. Bottom gravity leaves that gap at the
        // top rather than the bottom.
        layoutParams = new FrameLayout.LayoutParams(realWidth, realHeight - realWidth * 250 / range);
        layoutParams.gravity = Gravity.BOTTOM;
        return this;
    }

    public WPLayout GuideListAera(int H, int bottomH) {
        // H scales the width. bottomH scales both the top margin and the height reduction, so the
        // area runs from that offset down to the screen bottom. For example, with a width of 1080
        // and a range of 360, a bottomH of 100 gives a 300 px margin.
        layoutParams = new FrameLayout.LayoutParams(H * realWidth / range, realHeight - realWidth * bottomH / range);
        layoutParams.setMargins(0, bottomH * realWidth / range, 0, 0);
        reSize = true;
        return this;
    }

    public int getResizeConversion(int value) {
        // Uses the same conversion as the resize methods, so callers can size other values
        // consistently. For example, a value of 10 with a width of 1080 and a range of 360 gives
        // 30.
        return value * realWidth / range;
    }
}
