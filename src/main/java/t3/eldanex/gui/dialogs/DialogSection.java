package t3.eldanex.gui.dialogs;

/**
 * The sections the features dialog can open at.
 */
public enum DialogSection {
    /**
     * Each title appears in the dialog's window title, after a dash.
     */
    FEATURES("Feature Gallery");

    private final String title;

    DialogSection(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
