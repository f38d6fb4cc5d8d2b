/*
 * Handles the view tab's "Edit view" toolbar button. On selection it marks the tab as the
 * top-level focus target, then asks the app window to open the editor for this view's connection,
 * name and ViewInfo.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusTarget;

class EditViewListener extends SelectionAdapter {
    final ViewTab view;

    EditViewListener(ViewTab view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.tabType = FocusTarget.TOP_LEVEL_TAB;
        view.getAppWindow().openEditView(view.getConnection(), view.viewInfo.name, view.viewInfo);
    }
}
