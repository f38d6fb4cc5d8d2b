package t3.utils.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite that lays its children out again whenever it is resized.
 */
public class LayoutComposite extends Composite {

    public LayoutComposite(Composite parent, int style) {
        super(parent, style);
        // layout(true, true) flushes cached sizes and lays out every descendant, not just the
        // direct children.
        addListener(org.eclipse.swt.SWT.Resize, e -> layout(true, true));
    }
}
