/*
 * ActiveComponent panel, created with no style bits, that exposes the ComponentModel it was built
 * with.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.model.ComponentModel;
import t3.utils.async.components.ActiveComponent;

public final class FeaturePanel extends ActiveComponent {

	private final ComponentModel model;

	public FeaturePanel(Composite parent, ComponentModel model) {
		super(parent, SWT.NONE);
		this.model = model;

		// The model is stored before initialize() runs, so any getModel call made during
		// initialization already returns it.
		initialize();
	}

	@Override
	public final ComponentModel getModel() {
		return model;
	}

}
