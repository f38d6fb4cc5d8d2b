/*
 * Wizard dialog for the CSV tab's scan-method action; it opens at a fixed initial size of 520 by
 * 460, scaled for the display.
 */
package t3.utils.export.sourceui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.export.gui.wizard.ExportWizardDialog;
import t3.utils.swt.AsyncUtils;

class CsvScanMethodDialog extends ExportWizardDialog {

  final  CsvFormatPanel owner;
  CsvScanMethodDialog( CsvFormatPanel owner,final  Shell owner2, final IWizard dialogPage) {
    super(owner2, dialogPage);
    this.owner=owner;
  }

  protected Point getInitialSize() {
      return new Point(AsyncUtils.scaleX(520), AsyncUtils.scaleY(460));
  }
}
