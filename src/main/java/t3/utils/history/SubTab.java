package t3.utils.history;

/**
 * Enum that represents the sub tab in the history/bookmark manager dialog.
 */
public enum SubTab {


    /**
     * Constant that declares the history items in the manager.
     */
    HISTORY("History"),


    /**
     * Constant that declares the bookmark items in the manager.
     */
    BOOKMARK("Bookmarks");


    /**
     * Text shown on the dialog tab. ManagerDialog maps a selected tab back to its constant by
     * exact, case-sensitive comparison, so titles must stay unique.
     */
    private final String tabTitle;


    SubTab(String tabTitle) {
        this.tabTitle = tabTitle;
    }


    public String getTabTitle() {
        return tabTitle;
    }


    /**
     * Determines if the specified title is the same as this tab's title.
     *
     * @param title The title to compare.
     * @return {@code true} if the titles match, {@code false} otherwise.
     */
    public boolean isSameTitle(String title) {
        // A null title gives false.
        return this.tabTitle.equals(title);
    }
}
