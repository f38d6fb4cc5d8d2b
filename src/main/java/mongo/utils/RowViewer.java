package mongo.utils;

import org.eclipse.swt.widgets.Table;

import t3.utils.docsview.FocusableTableViewer;

/**
 * A table viewer whose rows are records and whose focused cell can be moved and painted.
 */
public class RowViewer extends FocusableTableViewer {

    /**
     * Adds nothing to FocusableTableViewer; the table is passed on unchanged.
     */
    public RowViewer(Table table) {
        super(table);
    }
}
