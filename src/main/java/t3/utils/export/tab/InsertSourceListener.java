/*
 * Appends the export-source token's key to the end of the dialog's file name and moves the caret
 * after it. The text change fires the dialog's file name validation.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.DateTokens;

class InsertSourceListener extends SelectionAdapter {

    final ExportOptionsDialog dialog;

    InsertSourceListener(ExportOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.fileNameText.setText(dialog.fileNameText.getText() + DateTokens.EXPORT_SOURCE.getKey());
        dialog.moveCaretToEnd();
    }
}
