package app.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * A view that a {@link FindBar} searches: it counts matches, reports its state and fills the
 * find entries of its context menu.
 */
public interface FindableView
{
    void setSearchOptions( boolean isCaseSensitive, boolean isWholeMatch );

    /**
     * FindBar calls this on every edit and option change.
     */
    int countMatches( String searchText, boolean isCaseSensitive, boolean isWholeMatch );

    void resetFind();

    void clearFindHighlights();

    void updateFindState();

    boolean isFindEnabled();

    String getFindText();

    boolean supportsReplace();

    void populateMenu( Menu menu );

    /**
     * FindBar enables searching only while this is above zero.
     */
    int getTaskCount();

    boolean isRowSelectable( int rowIndex );

    void refreshDisplay( boolean refreshLayout );

    void clearSelection();

    boolean hasSearchResults();
}
