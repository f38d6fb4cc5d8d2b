package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.DocsEditor;

/** Copies current selection into clipboard. */
class CopyItemListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new copy item listener.
     *
     * @param menu the context
     */
    CopyItemListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        DocsEditor editor = this.context.appWindow.findExportHelper(this.context.session);
        // With no editor for the session the click does nothing.
        if (editor != null) {
            editor.copyItem();
        }
    }

}
