package t3.utils.async.components;

import org.eclipse.swt.widgets.Composite;

/** A composite that fills a top-level tab of the main window and can take the focus there. */
public abstract class ActiveComponent extends Composite {

    protected ActiveComponent(Composite parent, int style) {
        super(parent, style);
    }
}
