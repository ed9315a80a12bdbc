/*
 * Keeps one MediaPlayer and two weak listener slots; setListener moves the current view into the
 * last slot before taking the new one. Weak references let the views be collected without
 * unregistering, so listener() and lastListener() can return null at any time.
 */
package video.ad;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;

/**
 * Owns one media player and the player views that listen to it: the current one and the one
 * before it (the small-window view that a full-screen view replaced).
 */
public abstract class VideoBaseManager {

    /**
     * What a player view hears from its manager.
     */
    public interface Listener {
        void onVideoPause();

        void onVideoResume();

        void onVideoResume(boolean isAudioSilencedRestore);

        void onCompletion();

        void onBackFullscreen();
    }

    public MediaPlayer mediaPlayer;
    private WeakReference<Listener> listener;
    private WeakReference<Listener> lastListener;

    protected void init() {
        mediaPlayer = new MediaPlayer();
    }

    public Listener listener() {
        // Null when never set, set to null, or already collected.
        return listener == null ? null : listener.get();
    }

    public Listener lastListener() {
        return lastListener == null ? null : lastListener.get();
    }

    /**
     * A view that starts playing takes the player; the view that had it becomes the last one.
     */
    public void setListener(Listener listener) {
        // Passing null still moves the current view into the last slot and leaves no current one;
        // passing the same view twice makes both slots hold it.
        lastListener = this.listener;
        this.listener = listener == null ? null : new WeakReference<Listener>(listener);
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes a second call do nothing; init() has to run again before the
            // player is used.
            mediaPlayer = null;
        }
    }
}
