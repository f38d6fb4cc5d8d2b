/*
 * Handles the view tab's View Document button. It selects the tab and marks it as the top-level
 * focus target. It opens the document viewer only when exactly one document is selected, and shows
 * an info message for zero or several.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusTarget;
import t3.utils.gui.dialogs.Dialogs;

class ViewDocumentListener extends SelectionAdapter {
    final ViewTab view;

    ViewDocumentListener(ViewTab view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.onSelected();
        view.tabType = FocusTarget.TOP_LEVEL_TAB;

        if (view.getDocumentView().getSelectedDocuments().size() != 1) {
            Dialogs.showInfo(view.getShell(), "View", "Please select the specific document to view.");
            return;
        }

        view.openDocumentView();
    }
}
