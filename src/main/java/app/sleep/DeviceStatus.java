/*
 * Mutable value object for the device status: eleven public int fields, each also readable through
 * a getter. No constructor or check ties the fields together, and any field that is never set
 * stays 0.
 */
package app.sleep;

/**
 * Device status sent with CommandSender.sendStatus: the fields go out in the 0x5F frame in the
 * order and widths that sendStatus writes them.
 */
public class DeviceStatus {
    /**
     * The fields are public, so callers may write them directly; the getters return the same
     * values unchanged.
     */
    public int statusA;
    public int statusB;
    public int statusC;
    public int statusD;
    public int statusE;
    public int statusF;
    public int statusG;
    public int statusH;
    public int statusI;
    public int totalCount;
    public int totalTime;

    public int getStatusA() {
        return statusA;
    }

    public int getStatusB() {
        return statusB;
    }

    public int getStatusC() {
        return statusC;
    }

    public int getStatusD() {
        return statusD;
    }

    public int getStatusE() {
        return statusE;
    }

    public int getStatusF() {
        return statusF;
    }

    public int getStatusG() {
        return statusG;
    }

    public int getStatusH() {
        return statusH;
    }

    public int getStatusI() {
        return statusI;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalTime() {
        return totalTime;
    }
}
