/*
 * Field selection dialog retitled for picking weighted fields: it builds the standard dialog area
 * first and then overwrites the header label's text, so the parent's own header text is replaced.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.document.FieldCatalog;
import t3.utils.gui.dialogs.FieldSelectionDialog;

public class WeightedFieldDialog extends FieldSelectionDialog {

	public WeightedFieldDialog(Shell parentShell, FieldCatalog fields) {
		super(parentShell, fields);
		setDialogTitle("Choose Weighted Field(s)");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control area = super.createDialogArea(parent);
		headerLabel.setText("Or choose fields for which you want to set a weight");
		return area;
	}

}
