/*
 * Keeps slot types from repeating across the six combos. When a type other than index 0 is picked,
 * any other combo already showing that type is switched to the type recorded in owner.slotTypes
 * for this slot and stored. Then this slot's new selection is stored.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SlotTypeSelectionListener extends SelectionAdapter {
	final int index;
	final GeneralPreferencesPage owner;
	SlotTypeSelectionListener(GeneralPreferencesPage owner, int index) {
		this.owner = owner;
		this.index = index;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		int selection = owner.slotCombos[index].getSelectionIndex();
		if (selection > 0) {
			for (int j = 0; j < 6; j++) {
				int selection2 = this.owner.slotCombos[j].getSelectionIndex();
				if (j != index && selection2 == selection) {
					owner.slotCombos[j].select(owner.slotTypes[index]);
					owner.storeSlotSelection(j);
				}
			}
		}
		owner.storeSlotSelection(index);
	}
}
