/*
 * Opens the given URL with the platform's default program, but only when the clicked anchor of the
 * link equals that URL.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LinkOpener extends SelectionAdapter {

    LinkOpener(DriverJarSelector owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.text.equals(url)) {
            Program.launch(url);
        }
    }

    final String url;
    
    final DriverJarSelector owner;
}
