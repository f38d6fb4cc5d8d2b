/*
 * Opens a clicked link's target with the system's default program; for an SWT Link, the selection
 * event's text holds the clicked anchor's href.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class OpenLinkListener extends SelectionAdapter {
    final UuidEncodingPage page;

    OpenLinkListener(UuidEncodingPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(e.text);
    }
}
