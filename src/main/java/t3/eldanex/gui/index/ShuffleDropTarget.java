/*
 * Drop side of row reordering. drop records the row under the cursor and where the drop fell
 * relative to it, then the JFace adapter calls performDrop. performDrop decodes the dragged row
 * index and passes target, index and side to the collation reader's moveField before refreshing
 * the viewer.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.document.DocumentValue;

class ShuffleDropTarget extends ViewerDropAdapter {

		private final IndexEditor tab;
		
		ShuffleDropTarget(IndexEditor tab, Viewer viewer) {
			super(viewer);
			this.tab = tab;
		}
		
		private DocumentValue target = null;
		private int dropLocation = -1;
		
		@Override
		public void drop(DropTargetEvent event) {
			Object object = determineTarget(event);
			
			if (object instanceof DocumentValue) {
				dropLocation = determineLocation(event);
				target = (DocumentValue)object;
			}
			
			super.drop(event);
		}
		
		@Override
		public boolean performDrop(Object data) {
			if (target == null || !(data instanceof String))
				return false;
			
			if (dropLocation == LOCATION_NONE) {
				//nowhere to drop
				return false;
			}
			
			boolean first = true;
			
			// Example: dropping below a row (LOCATION_AFTER) passes true to moveField, while
			// dropping before or on it passes false.
			if (dropLocation == LOCATION_BEFORE || dropLocation == LOCATION_ON) {
				first = false;
			} else {
				first = true;
			}
			
			String dataString = (String)data;
			
			if (!dataString.startsWith("$3T_shuffle$"))
				return false;
			
			int afterPrefix = "$3T_shuffle$".length();
			
			int index;
			try {
				index = Integer.parseInt(dataString.substring(afterPrefix));
			} catch (NumberFormatException err) {
				return false;
			}
			
			// Rejects an index outside the reader's field list, including the -1 sent when nothing
			// was selected at drag start.
			if (index < 0 || index >= tab.collationReader.getFields().size())
				return false;
	
			
			tab.collationReader.moveField(target, index, first);
			tab.indexViewer.refresh(true);

			return true;
		}
		
		public boolean validateDrop(Object target, int operation, TransferData transferData) {
			
			// Here target is the item under the cursor, not the field, so a drop is only accepted
			// over a row.
			return target != null;
		}
	}
