/*
 * Column label provider that shows a DocumentValue row by its name; any other kind of element,
 * including null, gets empty text.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentValue;

class DocumentNameLabelProvider extends ColumnLabelProvider {

		private final IndexEditor tab;
		
		DocumentNameLabelProvider(IndexEditor tab) {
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
