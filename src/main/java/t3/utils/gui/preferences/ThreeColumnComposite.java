/*
 * A composite that fills and grabs space in a grid-laid parent and arranges its children in three
 * columns of unequal width, with margins and spacing of 10.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class ThreeColumnComposite extends Composite {
	public ThreeColumnComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayoutData(GridDataBuilder.fill()
				.grab(true, true)
				.build());
		this.setLayout(GridLayoutBuilder.create()
				.columns(3)
				.equalWidth(false)
				.margins(10, 10)
				.spacing(10, 10)
				.build());
	}
}
