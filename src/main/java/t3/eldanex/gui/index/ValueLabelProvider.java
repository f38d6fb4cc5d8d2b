/*
 * Shows the raw value of a DocumentValue row as text via toString, with empty text for a null
 * value or for any element that is not a DocumentValue.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentValue;

class ValueLabelProvider extends ColumnLabelProvider {

		private final IndexEditor tab;
		
		ValueLabelProvider(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public String getText(Object element) {
			if (!(element instanceof DocumentValue))
				return "";
			
			DocumentValue doc = (DocumentValue)element;
			
			Object value = doc.getValue();
			
			if (value != null)
				return value.toString();
			
			return "";
		}
		
	}
