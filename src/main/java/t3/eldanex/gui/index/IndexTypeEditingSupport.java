/*
 * Lets a table cell pick an index type from a read-only drop-down and maps between the stored key
 * value and the list position: directions are kept as 1 and -1, other types as their names.
 */
package t3.eldanex.gui.index;

import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import t3.utils.document.DocumentValue;

public class IndexTypeEditingSupport  extends EditingSupport {

	/**
	 * Positions 0 and 1 are the two directions; named types start at position 2.
	 */
	private static final String[] typeNames = new String[] {"ascending", "descending", "hashed", "text", "2dsphere", "2d", "geoHaystack"};
	
	private final TableViewer viewer;
	private final BiConsumer setter;
	
	public IndexTypeEditingSupport(TableViewer viewer, BiConsumer setter) {
		super(viewer);
		this.viewer = viewer;
		this.setter = setter;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		return new ComboBoxCellEditor(viewer.getTable(), typeNames, SWT.DROP_DOWN | SWT.READ_ONLY);
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		
		if (element == null || !(element instanceof DocumentValue))
			return 0;
		
		DocumentValue val = (DocumentValue)element;
		
		// A null value (e.g. a null key typed in the Advanced tab) maps to ascending.
		Object current = val.getValue();
		if (current == null)
			return 0;

		// Only an Integer equal to 1 or -1 matches here; a direction held as another numeric type
		// falls through to the name search and ends at 0.
		if (current.equals(new Integer(1))) {
			return 0;
		} else if (current.equals(new Integer(-1))) {
			return 1;
		} 
		
		// Example: a value of "2d" matches at position 5, so the drop-down opens on it; an unknown
		// string returns 0.
		for (int i = 2; i < typeNames.length; i++) {
			if (current.equals(typeNames[i])) {
				return i;
			}
		}
		
		return 0;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (element == null || !(element instanceof DocumentValue))
			return;
		
		int index = (Integer)value;
		
		// Directions are stored as 1 and -1, the other types by name.
		setter.accept((DocumentValue)element, index == 0 ? (Object) 1 : index == 1 ? (Object) (-1) : typeNames[index]);
		
		viewer.update(element, null);

	}

}
