package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens for click on the custom path button.
 */
class CustomSelectListener extends SelectionAdapter {

    /**
     * The parent panel.
     */
    final MongoShellPanel owner;

    /**
     * Instantiates a new Custom select listener.
     * @param owner the owner panel
     */
    CustomSelectListener(MongoShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Enables the path text and browse toolbar for the custom executable.
        this.owner.setExecutableControlsEnabled(true);
    }
}
