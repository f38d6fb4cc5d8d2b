package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Document menu "View Document (JSON)": acts on the selected document of the active collection tab. */
class DocumentViewJsonListener extends SelectionAdapter {

    final MainMenu menu;

    DocumentViewJsonListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        BaseCollectionTab tab = menu.appWindow.findBinding(menu.session);
        // When findBinding finds no collection tab for this session, the click is ignored and
        // nothing opens.
        if (tab != null) {
            tab.openDocumentView();
        }
    }
}
