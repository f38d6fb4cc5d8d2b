/*
 * Forwards each selection on the widget it is attached to as a SELECTION event to the
 * MaskingPresenter passed in; default-selection events do nothing here.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.events.MaskingTabEvent;

class MaskingTabSelectionAdapter extends SelectionAdapter {

	final MaskingPresenter parentTab;
	
	MaskingTabSelectionAdapter(MaskingPresenter parent) {
		parentTab = parent;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		parentTab.handleEvent(MaskingTabEvent.SELECTION);
	}
}
