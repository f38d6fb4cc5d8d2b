package t3.utils.gui.preferences;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The grid of the color slots: a swatch, the type combo and the edit button per row.
 */
class ColorSlotComposite extends Composite {

	ColorSlotComposite(Composite parent, int style) {
		super(parent, style);
		// Three columns, one per control of a slot row; columns keep their own widths.
		setLayout(new GridLayout(3, false));
	}
}
