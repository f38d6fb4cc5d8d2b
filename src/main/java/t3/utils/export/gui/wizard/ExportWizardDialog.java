package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Resizable wizard dialog used by the export and import wizards.
 */
public class ExportWizardDialog extends WizardDialog {

    public ExportWizardDialog(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
        // Keeps the default shell style bits and adds resizing and maximizing.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }
}
