/*
 * Reacts to a choice in the sort combo by turning its text into a SortField with valueOf and
 * passing it to selectSortField, so each combo item must be an exact constant name.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.tableview.SortField;

class SortChangeListener extends SelectionAdapter {
    final FieldPicker picker;

	SortChangeListener(FieldPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.selectSortField(SortField.valueOf(picker.sortCombo.getText()));
	}
}
