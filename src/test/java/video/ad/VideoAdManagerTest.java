/*
 * Checks how VideoAdManager and VideoManager pass player events to their listeners and how the
 * full-screen ad view is found. RecordingPlayer writes each event as a token into one string, so
 * both the order and the receiver of events can be compared in a single assertion. Both managers
 * are reached through getInstance, so each test sets its own listeners before acting.
 */
package video.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {

    /**
     * Records each event as a token ending in ';'. The flagged resume also writes its flag, so
     * "resume true;" and "resume;" tell the two overloads apart.
     */
    static class RecordingPlayer implements VideoBaseManager.Listener {
        final StringBuilder heard = new StringBuilder();

        @Override
        public void onVideoPause() {
            heard.append("pause;");
        }

        @Override
        public void onVideoResume() {
            heard.append("resume;");
        }

        @Override
        public void onVideoResume(boolean isAudioSilencedRestore) {
            heard.append("resume ").append(isAudioSilencedRestore).append(';');
        }

        @Override
        public void onCompletion() {
            heard.append("complete;");
        }

        @Override
        public void onBackFullscreen() {
            heard.append("back;");
        }
    }

    @Test
    public void fullScreenAdIsFoundAndBackGoesToTheSmallPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingPlayer small = new RecordingPlayer();
        RecordingPlayer full = new RecordingPlayer();
        // Two listeners are set one after the other. The assertions below expect the back event on
        // the first one and pause and completion on the second.
        VideoAdManager.getInstance().setListener(small);
        VideoAdManager.getInstance().setListener(full);

        // Before any view carries adFullViewId, nothing counts as showing and going back reports
        // false.
        assertFalse(VideoAdManager.isFullScreenAdShowing(activity));
        assertFalse(VideoAdManager.backFromFullscreen(activity));

        StandardGSYVideoPlayer adPlayer = new StandardGSYVideoPlayer(activity);
        // A player with adFullViewId, added to the content view, is what the lookup finds.
        adPlayer.setId(VideoAdManager.adFullViewId);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adPlayer);

        assertTrue(VideoAdManager.isFullScreenAdShowing(activity));
        // Going back from full screen reports back to the small player only.
        assertTrue(VideoAdManager.backFromFullscreen(activity));
        assertEquals("back;", small.heard.toString());

        VideoAdManager.notifyVideoPause();
        // completeAndRelease reports completion and leaves mediaPlayer null.
        VideoAdManager.completeAndRelease();
        assertEquals("pause;complete;", full.heard.toString());
        assertNull(VideoAdManager.getInstance().mediaPlayer);
    }

    @Test
    public void mainVideoResumeGoesToTheMainManagerOnly() {
        RecordingPlayer main = new RecordingPlayer();
        RecordingPlayer ad = new RecordingPlayer();
        VideoManager.getInstance().setListener(main);
        VideoAdManager.getInstance().setListener(ad);

        // The main resume carries its flag to VideoManager's listener, and the plain resume
        // reaches only the ad listener.
        VideoAdManager.notifyMainVideoResume(true);
        VideoAdManager.notifyVideoResume();

        assertEquals("resume true;", main.heard.toString());
        assertEquals("resume;", ad.heard.toString());
    }
}
