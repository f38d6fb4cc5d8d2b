package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Listens for 'use script' checkbox. */
class MongorcToggleListener extends SelectionAdapter {

    /** The parent panel. */
    final MongoShellPanel owner;


    /**
     * Instantiates a new Mongorc toggle listener.
     *
     * @param owner the owner
     */
    MongorcToggleListener(MongoShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean selected = this.owner.mongorcCheckbox.getSelection();
        // The path text and browse toolbar are always enabled or disabled together with the
        // checkbox.
        this.owner.mongorcPathText.setEnabled(selected);
        this.owner.mongorcToolBar.setEnabled(selected);
    }
}
