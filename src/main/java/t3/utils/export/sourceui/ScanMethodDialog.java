/*
 * Dialog that hosts the scan-method wizard opened from SqlExportPage. It only overrides the
 * initial size: 520 by 460, each passed through AsyncUtils.scaleX and scaleY.
 */
package t3.utils.export.sourceui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.AsyncUtils;
import t3.utils.export.gui.wizard.ExportWizardDialog;

class ScanMethodDialog extends ExportWizardDialog {
    final SqlExportPage page;

    ScanMethodDialog(SqlExportPage page, Shell shell, IWizard wizard) {
        super(shell, wizard);
        this.page = page;
    }

    protected Point getInitialSize() {
        return new Point(AsyncUtils.scaleX(520), AsyncUtils.scaleY(460));
    }
}
