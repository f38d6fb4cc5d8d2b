/*
 * Checks the file name field on every edit with the dialog's isValidFileName. It records the
 * result in nameValid, colours the field and refreshes the buttons.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import app.utils.gui.ValidatedTextField;

class FileNameListener implements ModifyListener {

    final ExportOptionsDialog dialog;

    FileNameListener(ExportOptionsDialog dialog) {
        this.dialog = dialog;
    }

    // Only a valid name is stored; an invalid one is highlighted and explained in the tooltip
    @Override
    public void modifyText(ModifyEvent e) {
        String text = dialog.fileNameText.getText();
        boolean valid = dialog.isValidFileName(text);
        if (!valid) {
            dialog.nameValid = false;
            dialog.fileNameText.setBackground(ValidatedTextField.invalidBackground);
            dialog.fileNameText.setToolTipText(dialog.invalidPathTip);
        } else {
            dialog.nameValid = true;
            dialog.fileNameText.setBackground(ValidatedTextField.validBackground);
            // A valid name's tooltip is the name itself, which replaces the rule text shown while
            // the name was invalid.
            dialog.fileNameText.setToolTipText(text);
            dialog.defaultFileName = text;
        }
        // Runs in both branches, so the buttons always follow the new value of nameValid.
        dialog.updateButtons();
    }

}
