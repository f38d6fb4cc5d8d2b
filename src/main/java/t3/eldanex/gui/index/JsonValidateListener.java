/*
 * Validates the tab's JSON: a null first part of the result puts focus on the key field, otherwise
 * a null second part puts it on the value field; only with both set does the OK dialog appear.
 */
package t3.eldanex.gui.index;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;

class JsonValidateListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		JsonValidateListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			Pair<String, String> results = tab.validateJson();
			
			if (results.getFirst() == null) {
				tab.keyField.setFocus();
				return;
			}
			
			if (results.getSecond() == null) {
				tab.valueField.setFocus();
				return;
			}
			
			Dialogs.showInfo(tab.getShell(), "JSON Validation", "JSON OK!");
		}
		
	}
