/*
 * Selection listener that expands the page's preview whenever the widget it is attached to is
 * selected.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionAdapter extends SelectionAdapter {
	final DataMaskingExportTab page;

	OwnerSelectionAdapter(DataMaskingExportTab page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.expandPreview();
	}
}
