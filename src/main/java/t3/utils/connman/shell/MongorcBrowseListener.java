/*
 * Opens a file chooser for the mongorc.js startup script. When a file is chosen, it ticks the
 * use-script checkbox, enables the path field and fills it with the file's absolute path.
 */
package t3.utils.connman.shell;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.AsyncUtils;

/** Listens for 'browse' button click, open file select dialog and update path for startup js. */
class MongorcBrowseListener extends SelectionAdapter {

    /** The parent panel. */
    final MongoShellPanel owner;


    /**
     * Instantiates a new Mongorc browse listener.
     *
     * @param owner the owner
     */
    MongorcBrowseListener(MongoShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An empty field starts the dialog in the user's home directory; otherwise the current
        // field text, such as a previously chosen script path, is passed as the start location.
        String defaultDir = Strings.isNullOrEmpty(this.owner.mongorcPathText.getText())
                ? System.getProperty("user.home")
                : this.owner.mongorcPathText.getText();
        // The two filter arrays are parallel: index 0 pairs *.js with the JavaScript label, and
        // index 1 pairs * with the All Files label.
        String title = "Select mongorc.js Path",
                filterExtensions[] = new String[] {"*.js", "*"},
                filterNames[] = new String[] {"JavaScript File (*.js)", "All Files (*.*)"};
        File newValue = AsyncUtils.chooseOpenFile(owner.getShell(), title,
                Optional.of(filterExtensions),
                Optional.of(filterNames),
                Optional.of(defaultDir));
        // A null result leaves the checkbox and path field as they were.
        if (newValue != null) {
            owner.mongorcCheckbox.setSelection(true);
            owner.mongorcPathText.setText(newValue.getAbsolutePath());
            // Moves the caret to the end of the new path.
            owner.mongorcPathText.setSelection(newValue.getAbsolutePath().length());
            owner.mongorcPathText.setEnabled(true);
            owner.mongorcCheckbox.setSelection(true);
            owner.mongorcPathText.setFocus();
        }
    }
}
