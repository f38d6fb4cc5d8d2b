/*
 * Handles a click on the mongo-shell radio: it sets the unit's JSON format, sets the mongoexport
 * radio to the opposite state, refreshes the preview, and runs the deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoShellSelectionAdapter extends SelectionAdapter {
	final JsonExportPage page;

	MongoShellSelectionAdapter(JsonExportPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.export.setJsonFormat(t3.utils.export.OutputFormat.JSON_MONGO_SHELL);
		page.mongoexportButton.setSelection(!page.jsonShellButton.getSelection());
		page.updatePreview();
		page.deferredCallback.run();
	}
}
