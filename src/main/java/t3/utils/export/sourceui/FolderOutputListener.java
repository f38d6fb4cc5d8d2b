/*
 * Toggles the archive button to the opposite of the folder button, then switches the mongodump
 * page to BSON folder output. ArchiveOutputListener does the mirror image of this.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.OutputFormat;

class FolderOutputListener extends SelectionAdapter {
    final Button folderButton;
    final Button archiveButton;
    final MongodumpPage page;

    FolderOutputListener(MongodumpPage page, Button folderButton, Button archiveButton) {
        this.page = page;
        this.folderButton = folderButton;
        this.archiveButton = archiveButton;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The new state depends only on the archive button's state, not on this button's own
        // state.
        folderButton.setSelection(!archiveButton.getSelection());
        page.selectFormat(OutputFormat.BSON_FOLDER);
    }
}
