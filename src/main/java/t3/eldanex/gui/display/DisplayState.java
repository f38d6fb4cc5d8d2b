package t3.eldanex.gui.display;

import t3.eldanex.gui.scan.ScanMode;

/**
 * How the fields of an export unit's source are scanned: the mode and, for a quick scan, how many
 * documents are read.
 */
public class DisplayState {

    /**
     * These are the defaults kept by the no-argument constructor: a quick scan of 1000 documents.
     */
    private ScanMode scanMode = ScanMode.QUICK;
    private int documentCount = 1000;

    public DisplayState() {
    }

    public DisplayState(ScanMode scanMode, int documentCount) {
        this.scanMode = scanMode;
        this.documentCount = documentCount;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public int getDocumentCount() {
        return documentCount;
    }
}
