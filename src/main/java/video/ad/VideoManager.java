/*
 * Lazily creates one shared manager, whose constructor builds its MediaPlayer.
 */
package video.ad;

/**
 * Singleton for the main (non-ad) video player.
 */
public class VideoManager extends VideoBaseManager {
    private static VideoManager instance;

    public VideoManager() {
        init();
    }

    /**
     * Synchronized, so two threads asking first can't create two players.
     */
    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }
}
