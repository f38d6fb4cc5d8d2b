/*
 * Selection listener that opens the owner's masking editor, passing the shell of the owner tab.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenMaskEditorListener extends SelectionAdapter {

	final DataMaskingExportTab owner;

	OpenMaskEditorListener(DataMaskingExportTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openMaskEditor(owner.getShell());
	}
}
