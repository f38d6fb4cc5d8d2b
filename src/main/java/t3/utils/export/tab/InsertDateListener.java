/*
 * Appends the date token's key to the end of the dialog's file name text and moves the caret after
 * it. The resulting modify event validates the name again.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.DateTokens;

class InsertDateListener extends SelectionAdapter {

    final ExportOptionsDialog dialog;

    InsertDateListener(ExportOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.fileNameText.setText(dialog.fileNameText.getText() + DateTokens.DATE.getKey());
        dialog.moveCaretToEnd();
    }
}
