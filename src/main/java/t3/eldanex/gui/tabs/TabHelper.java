package t3.eldanex.gui.tabs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.DocsView;

/** A tab component that is itself the document view the Edit and View menus act on. */
public abstract class TabHelper extends DocsView {

    /**
     * The parent and style go unchanged to the document view.
     */
    protected TabHelper(Composite parent, int style) {
        super(parent, style);
    }
}
