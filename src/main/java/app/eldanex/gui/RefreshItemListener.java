package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.DocsEditor;

/** Refreshes currently selected item. */
class RefreshItemListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new refresh item listener.
     *
     * @param menu the context
     */
    RefreshItemListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsEditor editor = this.context.appWindow.findExportHelper(this.context.session);
        // With no editor for the session the click does nothing.
        if (editor != null) {
            editor.refreshItem();
        }
    }

}
