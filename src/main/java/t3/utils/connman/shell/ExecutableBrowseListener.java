/*
 * Handles the browse button beside the custom executable path. It opens a file chooser, and when a
 * file is picked it moves the radio selection to the custom option and writes the file's absolute
 * path into the panel's executable text field, ready for editing.
 */
package t3.utils.connman.shell;

import java.io.File;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.AsyncUtils;

/** Listens for click on the executable browse button. */
class ExecutableBrowseListener extends SelectionAdapter {

    /** The parent panel. */
    final MongoShellPanel owner;


    /**
     * Instantiates a new Executable browse listener.
     *
     * @param owner the owner
     */
    ExecutableBrowseListener(MongoShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // No filters, filter names or starting directory are passed, so the dialog opens with its
        // defaults; a null result leaves the panel untouched.
        File newValue = AsyncUtils.chooseOpenFile(this.owner.getShell(), "Select Executable Path", Optional.empty(),
                Optional.empty(), Optional.empty());
        if (newValue != null) {
            this.owner.pathButton.setSelection(false);
            this.owner.customButton.setSelection(true);
            this.owner.executablePathText.setText(newValue.getAbsolutePath());
            // Setting the selection to the path length puts the caret after the last character.
            this.owner.executablePathText.setSelection(newValue.getAbsolutePath().length());
            this.owner.executablePathText.setFocus();
        }
    }
}
