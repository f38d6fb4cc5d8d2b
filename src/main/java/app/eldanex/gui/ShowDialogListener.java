/*
 * Opens a dialog for the current session by trying four lookups on the app window in a fixed order
 * and acting on the first that returns non-null; if all four return null, nothing happens.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.aggregation.AggregationBuilder;
import t3.eldanex.gui.filter.FilterPanel;
import t3.eldanex.gui.query.QueryPanel;

/** Shows dialog of the first panel found for the session. */
class ShowDialogListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new show dialog listener.
     *
     * @param main the context
     */
    ShowDialogListener(final MainMenu main) {
        this.context = main;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // A collection tab bound to the session wins first, and it shows its history rather than a
        // dialog.
        BaseCollectionTab collectionView = this.context.appWindow.findBinding(this.context.session);
        if (collectionView != null) {
            collectionView.showHistory();
        }

        else {
            // A filter panel also shows history, but through its parent tab.
            FilterPanel filterPanel = this.context.appWindow.findFilterPanel(this.context.session);
            if (filterPanel != null) {
                filterPanel.getParentTab().showHistory();
            }
            else {
                QueryPanel queryPanel = this.context.appWindow.findQueryPanel(this.context.session);
                if (queryPanel != null) {
                    queryPanel.showDialog();
                } else {
                    // Last fallback, reached only when the three lookups above all returned null.
                    AggregationBuilder aggregationBuilder = this.context.appWindow.findMaskingHelper(this.context.session);

                    if (aggregationBuilder != null) {
                        aggregationBuilder.showDialog();
                    }
                }
            }
        }
    }

}
