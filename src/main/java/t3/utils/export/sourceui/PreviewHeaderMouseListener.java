/*
 * Double-clicking the header bar below the sash calls collapsePreview, which shows both sash panes
 * again and hides this header.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PreviewHeaderMouseListener extends MouseAdapter {
	
	final DataMaskingExportTab owner;
	PreviewHeaderMouseListener(DataMaskingExportTab owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.collapsePreview();
	}
}
