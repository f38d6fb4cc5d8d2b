/*
 * Opens the system color dialog for one slot. A chosen color is packed into an int, stored in the
 * owner's slotColors at this listener's index, and shown as the background of that slot's label.
 * Cancelling returns null, which leaves both the stored value and the swatch unchanged.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;

import mongo.utils.ColorConverter;
import t3.utils.gui.ColorCache;

class EditSlotColorListener extends SelectionAdapter {
	final Composite parentComposite;
	final int index;
	final GeneralPreferencesPage owner;
	EditSlotColorListener(GeneralPreferencesPage owner, Composite parentComposite, int index) {
		this.owner = owner;
		this.parentComposite = parentComposite;
		this.index = index;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		ColorDialog dialog = new ColorDialog(parentComposite.getShell());
		RGB rgb = dialog.open();
		if (rgb != null) {
			int color = ColorConverter.pack(rgb.red, rgb.green, rgb.blue);
			owner.slotColors[index] = color;
			owner.slotLabels[index].setBackground(ColorCache.getColor(ColorConverter.toRgb(color)));
		}
	}
}
