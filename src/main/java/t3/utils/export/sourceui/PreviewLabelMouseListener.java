/*
 * Double-clicking the header's title label calls collapsePreview, which shows both sash panes
 * again and hides the header bar.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PreviewLabelMouseListener extends MouseAdapter {

	final DataMaskingExportTab owner;
	PreviewLabelMouseListener(DataMaskingExportTab owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {
		owner.collapsePreview();
	}
}
