/*
 * Mouse listener that expands the page's preview when the widget it is attached to is
 * double-clicked.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDoubleClickAdapter extends MouseAdapter {
	final DataMaskingExportTab page;

	MouseDoubleClickAdapter(DataMaskingExportTab page) {
		this.page = page;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		page.expandPreview();
	}
}
