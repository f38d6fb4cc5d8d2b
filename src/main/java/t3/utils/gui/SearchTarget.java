package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * What a {@link SearchBar} searches in: it counts matches, filters or steps through them.
 */
public interface SearchTarget {

    /** Searches for the query and returns the number of matches. */
    int search(String query, boolean caseSensitive, boolean wholeWord);

    /** Called after the filter text changed; the target shows what passes it. */
    void onFilterChanged(boolean noExpandCall);

    /** Enter was pressed in the search field. */
    void onSearchSubmitted();

    /**
     * Both flags arrive in one call, so the target updates its progress display and its
     * empty-result display together.
     */
    void setSearchState(boolean isShowProgressIndicator, boolean isEmptyResult);

    boolean acceptsKey(int keyCode);

    void clearSelection();

    /**
     * The bar asks this before stepping through matches with showNextMatch and showPreviousMatch.
     */
    boolean supportsMatchNavigation();

    void showNextMatch();

    void showPreviousMatch();

    boolean isFilterActive();

    /** Text that pre-fills the search field when it opens. */
    String getSelectedText();

    void fillContextMenu(Menu menu);

    boolean hasSearchFocus();
}
