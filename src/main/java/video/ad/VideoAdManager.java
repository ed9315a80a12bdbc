/*
 * Keeps one shared ad video manager built on VideoBaseManager, plus static helpers. Two of the
 * helpers find a fullscreen ad player by looking up adFullViewId in the activity's content view.
 * The others forward pause, resume and completion events to a listener when one is set.
 */
package video.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.caltetix.biobridge.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class VideoAdManager extends VideoBaseManager {
    public static String TAG = "GSYVideoADManager";
    public static final int adSmallViewId = R.id.ad_small_id;
    public static final int adFullViewId = R.id.ad_full_id;
    /**
     * The single instance lives in this static field, and getInstance creates it on first use.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoAdManager instance;
    public VideoAdManager() {
        init();
    }

    /**
     * Returns true exactly when a view with adFullViewId is found under the activity's content
     * view; the cast only runs on a view that was found.
     */
    public static boolean isFullScreenAdShowing(Activity activity) {
        ViewGroup vp = (ViewGroup) CommonUtil.scanForActivity(activity).findViewById(Window.ID_ANDROID_CONTENT);
        View old = vp.findViewById(VideoAdManager.adFullViewId);
        GSYVideoPlayer adFullPlayer = old != null ? (GSYVideoPlayer) old : null;
        return adFullPlayer != null;
    }

    /**
     * Notifies the listener of VideoManager's instance, not this manager's listener.
     */
    public static void notifyMainVideoResume(boolean isAudioSilencedRestore) {
        if (VideoManager.getInstance().listener() != null) {
            VideoManager.getInstance().listener().onVideoResume(isAudioSilencedRestore);
        }
    }

    /**
     * When a fullscreen ad view is present, hides the navigation keys, tells lastListener to leave
     * fullscreen and returns true; otherwise it returns false and does nothing else.
     */
    public static boolean backFromFullscreen(Context context) {
        ViewGroup vp = (ViewGroup) CommonUtil.scanForActivity(context).findViewById(Window.ID_ANDROID_CONTENT);
        final View oldF = vp.findViewById(VideoAdManager.adFullViewId);
        if (oldF != null) {
            CommonUtil.hideNavKey(context);
            if (VideoAdManager.getInstance().lastListener() != null) {
                VideoAdManager.getInstance().lastListener().onBackFullscreen();
            }
            return true;
        }
        return false;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    public static void notifyVideoPause() {
        if (getInstance().listener() != null) {
            getInstance().listener().onVideoPause();
        }
    }

    public static void notifyVideoResume() {
        if (getInstance().listener() != null) {
            getInstance().listener().onVideoResume();
        }
    }

    /**
     * The listener hears onCompletion before the player is released, and the release still happens
     * when there is no listener.
     */
    public static void completeAndRelease() {
        if (getInstance().listener() != null) {
            getInstance().listener().onCompletion();
        }
        getInstance().releaseMediaPlayer();
    }
}
