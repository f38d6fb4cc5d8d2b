/*
 * Toggles the folder button to the opposite of the archive button, then switches the mongodump
 * page to BSON archive output. FolderOutputListener does the mirror image of this.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.OutputFormat;

class ArchiveOutputListener extends SelectionAdapter {
    final Button archiveButton;
    final Button folderButton;
    final MongodumpPage page;

    ArchiveOutputListener(MongodumpPage page, Button archiveButton, Button folderButton) {
        this.page = page;
        this.archiveButton = archiveButton;
        this.folderButton = folderButton;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The new state depends only on the folder button's state, not on this button's own state.
        archiveButton.setSelection(!folderButton.getSelection());
        page.selectFormat(OutputFormat.BSON_ARCHIVE);
    }
}
