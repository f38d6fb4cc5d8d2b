/*
 * Appends the date-and-time token's key to the dialog's file name text and places the caret at the
 * end. Setting the text fires FileNameListener, which validates the name again.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.DateTokens;

class InsertDateTimeListener extends SelectionAdapter {

    final ExportOptionsDialog dialog;

    InsertDateTimeListener(ExportOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.fileNameText.setText(dialog.fileNameText.getText() + DateTokens.DATETIME.getKey());
        dialog.moveCaretToEnd();
    }
}
