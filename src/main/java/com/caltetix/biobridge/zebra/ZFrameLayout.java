/*
 * Abstract FrameLayout base that adds itself to a given parent on construction and gives
 * subclasses visibility control, string lookup and SharedPreferences helpers. Each preference read
 * or write first opens the named private preference file and overwrites the shared
 * sharedPreferences and editor fields, so those fields refer to the file used last. Writes use
 * commit, which saves synchronously before returning. Reads fall back to true, -1 or an empty
 * string when the key is absent.
 */
package com.caltetix.biobridge.zebra;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.FrameLayout;

public abstract class ZFrameLayout extends FrameLayout implements ZViewInterface {
    public Context context;
    public Resources res;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public WPLayout wpLayout;

    public ZFrameLayout(Context context, FrameLayout frameLayout) {
        super(context);
        this.context = context;
        this.res = context.getResources();
        // The view is attached to its parent inside this constructor, so it is already in the
        // hierarchy when a subclass constructor body runs.
        frameLayout.addView(this);
    }

    public void setBgColor(int colorId) {
        this.setBackgroundColor(ContextCompat.getColor(this.context, colorId));
    }


    private void initSharedPreferences(String name) {
        sharedPreferences = context.getSharedPreferences(name, context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    //保存数据
    public void setSharedPreferences(String name, String key, boolean value) {
        initSharedPreferences(name);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setSharedPreferences(String name, String key, int value) {
        initSharedPreferences(name);
        editor.putInt(key, value);
        editor.commit();
    }

    public void setSharedPreferences(String name, String key, String value) {
        initSharedPreferences(name);
        editor.putString(key, value);
        editor.commit();
    }

    //读取数据
    public boolean getSharedPreferencesBoolean(String name, String key) {
        initSharedPreferences(name);
        // A missing key reads as true, so a caller cannot tell an absent flag from a stored true.
        boolean data = sharedPreferences.getBoolean(key, true);
        return data;
    }

    public int getSharedPreferencesInt(String name, String key) {
        initSharedPreferences(name);
        int data = sharedPreferences.getInt(key, -1);
        return data;
    }

    public String getSharedPreferencesString(String name, String key) {
        initSharedPreferences(name);
        String data = sharedPreferences.getString(key, "");
        return data;
    }
    @Override
    public boolean isShow() {
        // Both INVISIBLE and GONE count as not shown. notShow uses GONE, so the view also gives up
        // its space.
        return this.getVisibility() == VISIBLE ? true : false;
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }

    @Override
    public void notShow() {
        this.setVisibility(GONE);
    }


    @Override
    public String getTextRes(int resId){
        return this.res.getString(resId);
    }
}
