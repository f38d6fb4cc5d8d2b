package t3.utils.ui.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * One tab folder of the main window's tab area; its layout is the LayoutManager that arranges the
 * area, so code holding a folder can add tabs through it.
 */
public class TraversableControl extends CTabFolder {

    private final LayoutManager layout;

    TraversableControl(Composite parent, LayoutManager layout) {
        super(parent, SWT.BORDER);
        this.layout = layout;
        setMaximizeVisible(true);
    }

    /**
     * Narrows CTabFolder's getLayout to the LayoutManager given at construction, whatever
     * setLayout was called with.
     */
    @Override
    public LayoutManager getLayout() {
        return layout;
    }

    /**
     * SWT rejects subclasses of its widgets outside its own packages unless this is overridden;
     * without it the constructor throws.
     */
    @Override
    protected void checkSubclass() {
        // subclassing CTabFolder is intended here
    }
}
