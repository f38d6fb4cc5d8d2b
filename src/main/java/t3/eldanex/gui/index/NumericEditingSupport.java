/*
 * Edits a DocumentValue row's numeric value as text: the cell shows the value's text, or empty
 * text for null, and only whole-number input is written back.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.document.DocumentValue;
import t3.utils.viewers.TextCellEditingSupport;

public class NumericEditingSupport extends TextCellEditingSupport {

	public NumericEditingSupport(TableViewer viewer) {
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
		
		Object val = field.getValue();
		
		if (val == null)
			return "";
		else
			return val.toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (!(element instanceof DocumentValue))
			return;
		
		DocumentValue field = (DocumentValue)element;
		
		if (!(value instanceof String))
			return;
		
		// Input that is not a String or does not parse as an int, such as "1.5" or "abc", is
		// dropped silently and the row keeps its old value.
		int intVal;
		try {
			intVal = Integer.parseInt((String)value);
		} catch (NumberFormatException err) {
			return;
		}
		
		field.setNumericValue(intVal);
		getViewer().update(element, null);
	}

	
}
