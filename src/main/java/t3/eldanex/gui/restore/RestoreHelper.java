package t3.eldanex.gui.restore;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.DocsView;

/** A component of a restored tab that is itself the document view the menus act on. */
public abstract class RestoreHelper extends DocsView {

    /**
     * Subclasses pass the SWT parent and style unchanged to the document view.
     */
    protected RestoreHelper(Composite parent, int style) {
        super(parent, style);
    }
}
