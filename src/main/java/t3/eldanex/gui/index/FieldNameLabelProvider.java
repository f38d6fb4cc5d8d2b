/*
 * Shows the name of each DocumentValue row in a table column, and an empty label for null or any
 * element that is not a DocumentValue.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentValue;

class FieldNameLabelProvider extends ColumnLabelProvider {

		private final IndexEditor tab;
		
		FieldNameLabelProvider(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public String getText(Object element) {
			if (!(element instanceof DocumentValue))
				return "";
			
			DocumentValue doc = (DocumentValue)element;
			
			return doc.getName();
		}
		
	}
