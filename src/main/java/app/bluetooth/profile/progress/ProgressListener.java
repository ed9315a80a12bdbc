/*
 * Listener that a packet transfer reports to, from its start, through a percentage, to its end.
 */
package app.bluetooth.profile.progress;

/**
 * Progress of a packet transfer started by ConnectController.sendPacketGroups.
 */
public interface ProgressListener {
    void onStart();

    /**
     * Percent of the packets the band has acknowledged, 0 to 100.
     */
    void onProgress(int progress);

    void onFinish();
}
