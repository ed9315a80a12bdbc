/*
 * Contract of a band LE scan: listeners register, then startScan reports each device or a failed
 * start.
 */
package bluetooth.profile.scanner;

/**
 * LE scan for bands; each device found goes to every listener.
 */
public interface Scanner {
    void addListener(ScannerListener listener);

    void removeListener(ScannerListener listener);

    void startScan();

    void stopScan();
}
