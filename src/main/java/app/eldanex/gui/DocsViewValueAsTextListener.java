/*
 * Copies a value as text from whichever target is available. The active document view is tried
 * first; otherwise the docs editor that the main window finds for the session is used.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.editor.DocsEditor;
import t3.utils.docsview.CopyKind;
import t3.utils.docsview.DocsView;

class DocsViewValueAsTextListener extends SelectionAdapter {
    final MainMenu owner;


    DocsViewValueAsTextListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        DocsView docsView = this.owner.findActiveView();
        if(docsView != null) {
            docsView.copy(CopyKind.VALUE_AS_TEXT);
        } else {
            DocsEditor editor = this.owner.appWindow.findDocsEditor(this.owner.session);
            if(editor != null) {
                editor.copyValueAsText();
            }
        }

    }
}
