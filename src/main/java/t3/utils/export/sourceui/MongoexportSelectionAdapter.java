/*
 * Handles a click on the mongoexport radio: it sets the unit's JSON format, sets the mongo-shell
 * radio to the opposite state, refreshes the preview, and runs the deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoexportSelectionAdapter extends SelectionAdapter {
	final JsonExportPage page;

	MongoexportSelectionAdapter(JsonExportPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.export.setJsonFormat(t3.utils.export.OutputFormat.JSON_MONGOEXPORT);
		page.jsonShellButton.setSelection(!page.mongoexportButton.getSelection());
		page.updatePreview();
		page.deferredCallback.run();
	}
}
