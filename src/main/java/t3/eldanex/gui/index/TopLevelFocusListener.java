/*
 * When its control gains focus, refreshes the tab's preview and then marks the top-level tab as
 * the active section.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.EditorSection;

class TopLevelFocusListener extends FocusAdapter {

		private final IndexEditor tab;
		
		TopLevelFocusListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public void focusGained(FocusEvent e) {
			tab.refreshPreview();
			tab.activeSection = EditorSection.TOP_LEVEL_TAB;
		}
		
	}
