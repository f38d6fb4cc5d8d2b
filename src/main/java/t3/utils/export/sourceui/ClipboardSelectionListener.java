/*
 * Handles selection of the clipboard option on an ExportTargetPanel by reading and writing the
 * panel's package-visible fields directly. If the button turns on and the panel's canUseClipboard
 * function accepts the export unit, the unit's target becomes the display's clipboard and the path
 * field is locked. Otherwise the radio pair snaps back to the file option.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ClipboardSource;
import t3.utils.export.target.ExportTarget;

class ClipboardSelectionListener extends SelectionAdapter {
    final ExportTargetPanel owner;

    ClipboardSelectionListener(ExportTargetPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Deselection events also reach this method and are ignored.
        if (this.owner.clipboardButton.getSelection()) {
            if (((Boolean) this.owner.canUseClipboard.apply(this.owner.exportConfig)).booleanValue()) {
                this.owner.refreshPathFromSettings();
                this.owner.pathField.setEnabled(false);
                this.owner.exportConfig.setTarget(new ExportTarget(ClipboardSource.forDisplay(this.owner.getDisplay())));

                this.owner.onChange.run();
            } else {
                this.owner.clipboardButton.setSelection(false);
                this.owner.fileButton.setSelection(true);
            }
        }
    }
}
