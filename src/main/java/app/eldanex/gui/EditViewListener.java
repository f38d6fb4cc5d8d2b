package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabType;

/**
 * Opens the view editor for the view shown in this tab.
 */
class EditViewListener extends SelectionAdapter {
    final ViewTab view;

    EditViewListener(ViewTab view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.tabType = TabType.TOP_LEVEL_TAB;
        view.getAppWindow().openEditView(view.getConnection(), view.viewName, view.viewInfo);
    }
}
