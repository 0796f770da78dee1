// Stand-in for the PDA's laser scanner service (android.device.ScanDevice): keeps the open, scanning
// and mode state only. A scan arrives as the "scan.rcv.message" broadcast (extras "barocode" bytes
// and "length"), which the scanner hardware sends; output mode 0 means that broadcast.
package android.device;

public class ScanDevice {
    private boolean opened;
    private boolean scanning;
    private int outScanMode;
    private int laserMode;

    public boolean isScanOpened() {
        return opened;
    }

    public void openScan() {
        opened = true;
    }

    public void closeScan() {
        scanning = false;
        opened = false;
    }

    public void startScan() {
        scanning = opened;
    }

    public void stopScan() {
        scanning = false;
    }

    public void setOutScanMode(int mode) {
        outScanMode = mode;
    }

    public void setScanLaserMode(int mode) {
        laserMode = mode;
    }
}
