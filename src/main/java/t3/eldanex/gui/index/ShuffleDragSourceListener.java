/*
 * Supplies drag data for reordering rows: the field table's selected index as text behind the
 * shuffle prefix, so row 2 becomes "$3T_shuffle$2"; a non-text transfer gets no data.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class ShuffleDragSourceListener extends DragSourceAdapter {
	
	private final IndexEditor tab;
	
	ShuffleDragSourceListener(IndexEditor tab) {
		this.tab = tab;
	}
	
	public void dragSetData(DragSourceEvent e) {
		String data = String.valueOf(tab.fieldTable.getSelectionIndex());
		
		if (TextTransfer.getInstance().isSupportedType(e.dataType)) {
			e.data = "$3T_shuffle$" + data;
		}

	}
}
