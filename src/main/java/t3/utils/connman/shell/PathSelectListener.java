package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Listens for click on the path button. */
class PathSelectListener extends SelectionAdapter {

    /** The parent panel. */
    final MongoShellPanel owner;


    /**
     * Instantiates a new Path select listener.
     *
     * @param owner the owner
     */
    PathSelectListener(MongoShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The PATH source takes no explicit path, so the custom path controls are disabled.
        this.owner.setExecutableControlsEnabled(false);
    }
}
