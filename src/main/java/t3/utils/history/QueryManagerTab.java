package t3.utils.history;

/**
 * Enum that represents key tab name values of the history/bookmark manager.
 */
public enum QueryManagerTab {

    /**
     * Constant that declares the history/bookmark manager of the collection tab.
     */
    COLLECTION_TAB("Find Query Manager", "Collection"),

    /**
     * Constant that declares the history/bookmark manager of IntelliShell.
     */
    INTELLI_SHELL("IntelliShell Script Manager", "IntelliShell"),

    /**
     * Constant that declares the history/bookmark manager of the SQL tab.
     */
    SQL_TAB("SQL Query Manager", "SQL"),

    /**
     * Constant that declares the history/bookmark manager of the aggregation editor.
     */
    AGGREGATION_EDITOR("Aggregation Pipeline Manager", "Aggregate");


    /**
     * managerTabTitle becomes the manager dialog title. COLLECTION_TAB also enables the
     * set-as-default button and menu entry, which are checked by enum equality.
     */
    private final String managerTabTitle;
    private final String tabName;


    QueryManagerTab(String managerTabTitle, String tabName) {
        this.managerTabTitle = managerTabTitle;
        this.tabName = tabName;
    }


    public String getManagerTabTitle() {
        return managerTabTitle;
    }


    public String getTabName() {
        return tabName;
    }
}
