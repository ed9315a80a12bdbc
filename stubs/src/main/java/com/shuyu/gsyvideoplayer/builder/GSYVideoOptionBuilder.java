// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder: collects a
// player's options (cover, URL, title, touch seeking, rotation and full-screen settings) and applies
// them to a player with build().
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoOptionBuilder {

    private View mThumbImageView;
    private String mUrl;
    private boolean mCacheWithPlay = false;
    private String mVideoTitle;
    private boolean mIsTouchWiget = true;
    private boolean mRotateViewAuto = true;
    private boolean mLockLand = false;
    private boolean mShowFullAnimation = true;
    private boolean mNeedLockFull = false;
    private float mSeekRatio = 1f;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        mThumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        mUrl = url;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        mCacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String title) {
        mVideoTitle = title;
        return this;
    }

    /** Dragging across the picture seeks. */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
        return this;
    }

    /** Full screen follows the device's rotation. */
    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
        return this;
    }

    /** Full screen stays in landscape. */
    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        mLockLand = lockLand;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
        return this;
    }

    /** How far a drag seeks: a larger ratio seeks less for the same drag. */
    public GSYVideoOptionBuilder setSeekRatio(float seekRatio) {
        mSeekRatio = seekRatio;
        return this;
    }

    public void build(GSYBaseVideoPlayer player) {
        if (player == null) {
            return;
        }
        player.applyOptions(mUrl, mVideoTitle, mThumbImageView, mCacheWithPlay, mIsTouchWiget, mRotateViewAuto,
                mLockLand, mShowFullAnimation, mNeedLockFull, mSeekRatio);
    }
}
