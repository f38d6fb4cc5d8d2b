/*
 * A Composite that takes the theme's alternate-background colour when it is constructed, but only
 * if the current theme has alternate backgrounds enabled; otherwise it keeps the default
 * background.
 */
package app.eldanex.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

public class AlternateBackgroundComposite extends Composite {

	public AlternateBackgroundComposite(Composite parent, int style) {
		super(parent, style);
		if (ThemeManager.CURRENT.isAlternateBackgroundEnabled()) {
			Color background = Theme.getColor("alternate-background");
			setBackground(background);
		}
	}

}
