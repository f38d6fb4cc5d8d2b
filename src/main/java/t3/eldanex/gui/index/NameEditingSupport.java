/*
 * Text cell editing for the name of a DocumentValue row: any DocumentValue can be edited, while
 * other elements can't and show an empty value.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.document.DocumentValue;
import t3.utils.viewers.TextCellEditingSupport;

public class NameEditingSupport extends TextCellEditingSupport {

	public NameEditingSupport(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean canEdit(Object element) {
		if (!(element instanceof DocumentValue))
			return false;
		
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (!(element instanceof DocumentValue))
			return "";
		
		DocumentValue field = (DocumentValue)element;
		
		return field.getName();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (!(element instanceof DocumentValue))
			return;
		
		DocumentValue field = (DocumentValue)element;
		
		// String.valueOf turns a null value into the text "null" rather than failing; the viewer
		// update then redraws just this row.
		field.setName(String.valueOf(value));
		getViewer().update(element, null);
	}

	
}
