package t3.utils.swt;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Two or more panes side by side or stacked, with draggable weights.
 */
public class SplitPanel extends SashForm {

    public SplitPanel(Composite parent, int orientation) {
        // SMOOTH is added to any orientation so the panes redraw while a sash is dragged.
        super(parent, orientation | org.eclipse.swt.SWT.SMOOTH);
        setSashWidth(5);
    }
}
