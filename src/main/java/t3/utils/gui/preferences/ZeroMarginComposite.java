/*
 * A composite that fills its cell in a grid-laid parent and places its children in two columns
 * with no margins and no spacing between cells.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class ZeroMarginComposite extends Composite {
	public ZeroMarginComposite(Composite parent) {
		super(parent, SWT.NONE);
		this.setLayoutData(GridDataBuilder.fill().build());
		this.setLayout(GridLayoutBuilder.createCompact()
				.spacing(0, 0)
				.margins(0, 0, 0, 0)
				.margins(0, 0)
				.columns(2)
				.build());
	}
}
