// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer: plays the URL in the
// platform VideoView, with dragging across the picture to seek (scaled by the seek ratio).
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.VideoView;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {

    protected final VideoView mVideoView;
    private float mDownX;
    private int mDownPosition;
    private boolean mSeeking;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Starts playing the URL from the options. */
    public void startPlayLogic() {
        if (mUrl.isEmpty()) {
            return;
        }
        mVideoView.setVideoURI(Uri.parse(mUrl));
        mVideoView.start();
        onPlayStarted();
    }

    protected void onPlayStarted() {
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public void onVideoPause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    public void onVideoResume() {
        if (!mUrl.isEmpty()) {
            mVideoView.start();
        }
    }

    @Override
    public void release() {
        mVideoView.stopPlayback();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mIsTouchWiget && event.getActionMasked() == MotionEvent.ACTION_MOVE && mSeeking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsTouchWiget || mVideoView.getDuration() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownPosition = mVideoView.getCurrentPosition();
                mSeeking = false;
                return true;
            // This seeks on every horizontal move as it happens, while the library's player shows
            // a progress dialog during the drag, seeks only when the finger lifts, and uses
            // vertical drags for brightness and volume, which this view ignores.
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (Math.abs(dx) > 20f) {
                    mSeeking = true;
                    int duration = mVideoView.getDuration();
                    int target = (int) (mDownPosition + dx / getWidth() * duration / Math.max(0.1f, mSeekRatio));
                    mVideoView.seekTo(Math.max(0, Math.min(duration, target)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mSeeking) {
                    performClick();
                }
                mSeeking = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
