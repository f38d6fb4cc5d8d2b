/*
 * Forwards a selection to the tab's editQueryJson and ignores the event details.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the filter in the multi-line JSON editor.
 */
class OpenQueryEditorListener extends SelectionAdapter {
    final CollectionTabBase tab;

    OpenQueryEditorListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.editQueryJson();
    }
}
