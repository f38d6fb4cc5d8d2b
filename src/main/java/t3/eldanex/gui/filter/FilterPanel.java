package t3.eldanex.gui.filter;

import app.eldanex.gui.BaseCollectionTab;
import t3.utils.docsview.DocsView;

/** A filter bar inside a collection tab with its own result view. */
public interface FilterPanel {

    /**
     * The view that shows the results of this panel's filter.
     */
    DocsView getDocsView();

    /** Shows or hides the Visual Query Builder next to the filter. */
    void updateQueryBuilderLayout();

    /**
     * The collection tab this panel sits in.
     */
    BaseCollectionTab getParentTab();
}
