package t3.utils.history;

/**
 * The messages the details pane of the history/bookmark manager shows instead of a query.
 */
enum PlaceholderMessage {
    EMPTY_TABLE("There are no %s %s yet."),
    NOT_SELECTED_ITEM("Select one of the %s %s to see it here.");

    private final String format;

    PlaceholderMessage(String format) {
        this.format = format;
    }

    /** The message for the tab kind and sub tab, e.g. "There are no SQL bookmarks yet." */
    String getDescription(QueryManagerTab tabType, SubTab mode) {
        // Any mode other than HISTORY, null included, reads as bookmarks.
        return String.format(format, tabType.getTabName(), SubTab.HISTORY.equals(mode) ? "history entries" : "bookmarks");
    }
}
