/*
 * Arranges a hint in a two-column grid: the system information icon, pinned to the top left at its
 * natural size, and a wrapping label that fills the rest of the width. The label's width hint of
 * 400 pixels sets its preferred width, so long text wraps at about that width instead of widening
 * the panel.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A hint for the user: an information icon beside a wrapped text.
 */
public class InfoPanel extends Composite {

    public InfoPanel(Composite parent, String text) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        Label icon = new Label(this, SWT.NONE);
        icon.setImage(getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        Label label = new Label(this, SWT.WRAP);
        label.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.widthHint = 400;
        label.setLayoutData(data);
    }
}
