/*
 * A wizard dialog used by ExportSourcePanel for choosing a source, opening at 799 by 534 scaled
 * through AsyncUtils and holding the panel that opened it.
 */
package t3.utils.export.sourceui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.export.gui.wizard.ExportWizardDialog;
import t3.utils.swt.AsyncUtils;

class SourceWizardDialog extends ExportWizardDialog{

	final ExportSourcePanel panel;

	SourceWizardDialog( ExportSourcePanel panel, Shell parentShell, IWizard newWizard ) {
		super( parentShell, newWizard );
		this.panel = panel;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(AsyncUtils.scaleX( 799 ), AsyncUtils.scaleY( 534 ) );
	}
}
