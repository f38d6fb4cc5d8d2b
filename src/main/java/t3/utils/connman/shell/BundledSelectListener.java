package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Listens for click on the bundled button. */
class BundledSelectListener extends SelectionAdapter {

    /** The parent panel. */
    final MongoShellPanel owner;


    /**
     * Instantiates a new Bundled select listener.
     *
     * @param owner the owner
     */
    BundledSelectListener(MongoShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The bundled source needs no path, so the custom path controls are disabled.
        this.owner.setExecutableControlsEnabled(false);
    }
}
