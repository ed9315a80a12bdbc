// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer: the player view's
// options (set by GSYVideoOptionBuilder) and its full-screen state. This is a plain stand-in player,
// not GSY's player engine: caching while playing and the full-screen animation and lock are kept as
// settings only.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class GSYBaseVideoPlayer extends FrameLayout {

    protected String mUrl = "";
    protected String mTitle = "";
    protected View mThumbImageView;
    protected boolean mCacheWithPlay = false;
    protected boolean mIsTouchWiget = true;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand = false;
    protected boolean mShowFullAnimation = true;
    protected boolean mNeedLockFull = false;
    protected float mSeekRatio = 1f;
    protected boolean mIfCurrentIsFullscreen = false;
    private View.OnClickListener mFullscreenClick;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the options of a GSYVideoOptionBuilder. */
    public void applyOptions(String url, String title, View thumb, boolean cacheWithPlay, boolean isTouchWiget,
                             boolean rotateViewAuto, boolean lockLand, boolean showFullAnimation,
                             boolean needLockFull, float seekRatio) {
        mUrl = url == null ? "" : url;
        mTitle = title == null ? "" : title;
        mCacheWithPlay = cacheWithPlay;
        mIsTouchWiget = isTouchWiget;
        mRotateViewAuto = rotateViewAuto;
        mLockLand = lockLand;
        mShowFullAnimation = showFullAnimation;
        mNeedLockFull = needLockFull;
        mSeekRatio = seekRatio;
        setThumbImageView(thumb);
        onOptionsApplied();
    }

    protected void setThumbImageView(View thumb) {
        mThumbImageView = thumb;
    }

    /** Subclasses show the new title, thumb and source. */
    protected abstract void onOptionsApplied();

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public boolean isLockLand() {
        return mLockLand;
    }

    public boolean isRotateViewAuto() {
        return mRotateViewAuto;
    }

    public void setIfCurrentIsFullscreen(boolean fullscreen) {
        mIfCurrentIsFullscreen = fullscreen;
    }

    /** Who is told when the full-screen button is pressed (the detail activity). */
    public void setFullscreenClickListener(View.OnClickListener listener) {
        mFullscreenClick = listener;
    }

    /**
     * This only hands the click to the listener, while the library's player goes full screen by
     * itself through startWindowFullscreen.
     */
    protected void onFullscreenButton(View button) {
        if (mFullscreenClick != null) {
            mFullscreenClick.onClick(button);
        }
    }

    public abstract void onVideoPause();

    public abstract void release();
}
