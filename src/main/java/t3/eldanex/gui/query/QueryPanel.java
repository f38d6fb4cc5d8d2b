package t3.eldanex.gui.query;

import t3.utils.docsview.DocsView;

/** A query editor with its own result view, which the Edit, View and History commands act on. */
public interface QueryPanel {

    /**
     * The view whose results the panel's commands act on.
     */
    DocsView getDocsView();

    /** Opens the query history of the panel. */
    void showDialog();
}
