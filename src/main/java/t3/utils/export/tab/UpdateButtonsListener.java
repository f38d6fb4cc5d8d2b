/*
 * Re-evaluates the dialog's OK and Set as default buttons after every edit of the target folder
 * field it is attached to.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class UpdateButtonsListener implements ModifyListener {

    final ExportOptionsDialog dialog;

    UpdateButtonsListener(ExportOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        dialog.updateButtons();
    }

}
