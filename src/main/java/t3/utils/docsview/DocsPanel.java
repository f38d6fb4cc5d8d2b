package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A framed panel with a toolbar row above its content; subclasses fill the toolbar and the content.
 */
public abstract class DocsPanel extends Composite {

    protected final Composite frame;
    protected final ToolBar toolBar;
    protected final List<ToolItem> toolBarItems = new ArrayList<>();
    protected final Composite content;

    /**
     * @param buildNow false when the subclass calls {@link #buildLayout()} itself, once its own
     *                 fields are set
     */
    protected DocsPanel(Composite parent, boolean buildNow) {
        super(parent, SWT.NONE);
        // Margins and spacing are cleared so the frame fills the panel.
        setLayout(zeroMargins(new GridLayout(1, false)));
        frame = new Composite(this, SWT.NONE);
        frame.setLayout(zeroMargins(new GridLayout(1, false)));
        frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolBar = new ToolBar(frame, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        content = new Composite(frame, SWT.NONE);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Runs inside this constructor, before the subclass's field initializers, so overrides may
        // use only what exists by then.
        initToolbar();
        // buildLayout also runs before the subclass's fields are initialized; pass false when it
        // needs them.
        if (buildNow) {
            buildLayout();
        }
    }

    /**
     * Removes all margins and spacing so nested composites add no gaps.
     */
    static GridLayout zeroMargins(GridLayout layout) {
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        return layout;
    }

    /** Adds the toolbar items; subclasses add theirs before calling this. */
    protected void initToolbar() {
        // Packs last, so the toolbar is sized to every item added before this call.
        toolBar.pack();
    }

    /** Builds the content area. */
    protected abstract void buildLayout();
}
