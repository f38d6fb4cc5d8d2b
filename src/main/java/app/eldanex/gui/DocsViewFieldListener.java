/*
 * Menu selection handler that copies the field from the document view the owning menu reports as
 * active. When findActiveView returns null, the click does nothing.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;
import t3.utils.docsview.DocsView;

class DocsViewFieldListener extends SelectionAdapter {
    final MainMenu owner;


    DocsViewFieldListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        DocsView docsView = this.owner.findActiveView();
        if(docsView != null) {
            docsView.copy(CopyKind.FIELD);
        }

    }
}
