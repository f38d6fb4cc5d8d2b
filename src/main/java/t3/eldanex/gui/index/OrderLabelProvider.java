/*
 * Shows a row's key value as an index order: any Number whose int value is 1 or -1 reads ascending
 * or descending, and other values show their own text.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentValue;

class OrderLabelProvider extends ColumnLabelProvider {

		private final IndexEditor tab;
		
		OrderLabelProvider(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public String getText(Object element) {
			if (!(element instanceof DocumentValue))
				return "";
			
			DocumentValue doc = (DocumentValue)element;
			
			Object value =  doc.getValue();
			
			if (value instanceof Number) {
				// intValue truncates, so 1.7 also counts as 1 and shows as ascending.
				int intVal = ((Number)value).intValue();
				
				if (intVal == 1) {
					return "ascending";
				}
				
				if (intVal == -1) {
					return "descending";
				}
				
			}
			
			// A null value shows as empty text.
			return value == null ? "" : value.toString();
		}
		
	}
