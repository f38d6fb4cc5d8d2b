/*
 * Selection listener that collapses the page's preview whenever the widget it is attached to is
 * selected.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageSelectionAdapter extends SelectionAdapter {
	final DataMaskingExportTab page;

	PageSelectionAdapter(DataMaskingExportTab page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.collapsePreview();
	}
}
