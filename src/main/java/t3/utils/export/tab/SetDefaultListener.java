/*
 * When Set as default is pressed, writes the dialog's current options to the settings through
 * saveDefaults and then shows an information message. The dialog stays open afterwards.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;

class SetDefaultListener extends SelectionAdapter {

    final ExportOptionsDialog dialog;

    SetDefaultListener(ExportOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.saveDefaults();
        Dialogs.showInfo(dialog.getShell(), "Export options",
                "The selected options have been saved as default and will be used for any newly created export");
    }

}
