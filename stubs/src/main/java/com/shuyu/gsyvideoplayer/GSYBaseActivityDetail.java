// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.GSYBaseActivityDetail: an activity with a video
// player in its layout. initVideoBuilderMode() applies the subclass's options to its player and wires
// the full-screen button; back leaves full screen first; the player pauses and is released with the
// activity.
package com.shuyu.gsyvideoplayer;

import android.content.pm.ActivityInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public abstract class GSYBaseActivityDetail<T extends GSYBaseVideoPlayer> extends AppCompatActivity {

    private ViewGroup mNormalParent;
    private int mNormalIndex;
    private ViewGroup.LayoutParams mNormalLayoutParams;

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    public abstract T getGSYVideoPlayer();

    /** Called when the full-screen button is pressed, before the switch. */
    public abstract void clickForFullScreen();

    /** Whether full screen follows the device rotation. */
    public abstract boolean getDetailOrientationRotateAuto();

    /** Whether the action bar hides in full screen. */
    public boolean hideActionBarWhenFull() {
        return true;
    }

    public void initVideoBuilderMode() {
        T player = getGSYVideoPlayer();
        if (player == null) {
            return;
        }
        getGSYVideoOptionBuilder().build(player);
        player.setFullscreenClickListener(v -> {
            clickForFullScreen();
            setFullScreen(!player.isIfCurrentIsFullscreen());
        });
    }

    private void setFullScreen(boolean fullscreen) {
        T player = getGSYVideoPlayer();
        if (player == null || player.isIfCurrentIsFullscreen() == fullscreen) {
            return;
        }
        player.setIfCurrentIsFullscreen(fullscreen);
        ActionBar actionBar = getSupportActionBar();
        if (fullscreen) {
            // the player moves over the whole content view and back again
            mNormalParent = (ViewGroup) player.getParent();
            mNormalIndex = mNormalParent == null ? 0 : mNormalParent.indexOfChild(player);
            mNormalLayoutParams = player.getLayoutParams();
            if (mNormalParent != null) {
                mNormalParent.removeView(player);
            }
            ((ViewGroup) findViewById(android.R.id.content)).addView(player, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (actionBar != null && hideActionBarWhenFull()) {
                actionBar.hide();
            }
            if (player.isLockLand()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (player.isRotateViewAuto() || getDetailOrientationRotateAuto()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        } else {
            ((ViewGroup) player.getParent()).removeView(player);
            if (mNormalParent != null) {
                mNormalParent.addView(player, mNormalIndex, mNormalLayoutParams);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (actionBar != null && hideActionBarWhenFull()) {
                actionBar.show();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onBackPressed() {
        T player = getGSYVideoPlayer();
        if (player != null && player.isIfCurrentIsFullscreen()) {
            setFullScreen(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        T player = getGSYVideoPlayer();
        if (player != null) {
            // Nothing resumes playback afterwards, unlike GSYVideoPlayer's, whose onResume calls
            // onVideoResume.
            player.onVideoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        T player = getGSYVideoPlayer();
        if (player != null) {
            // Always released here; GSYVideoPlayer's releases only once playback has started.
            player.release();
        }
    }
}
