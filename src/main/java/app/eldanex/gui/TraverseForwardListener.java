package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.AsyncUtils;
import t3.utils.async.components.ActiveComponent;
import t3.utils.ui.layout.TraversableControl;
import t3.utils.gui.FocusAwareControl;

/** Traverses to the next page. */
class TraverseForwardListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new traverse forward listener.
     *
     * @param main the context
     */
    TraverseForwardListener(final MainMenu main) {
        this.context = main;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        ActiveComponent component = this.context.session.getActiveComponent();
        // A null or disposed active component is skipped and handling falls through to the
        // traversable control.
        if (!AsyncUtils.isDisposed(component)) {
            // the active component may consume the traversal itself
            if (component instanceof FocusAwareControl) {
                // When the component handles the traversal itself, the page traversal below must
                // not also run.
                if (((FocusAwareControl) component).focusNext()) {
                    return;
                }
            }
        }

        // otherwise - redirection
        final TraversableControl control = this.context.session.getTraversableControl();
        // With no usable traversable control the command is ignored.
        if (AsyncUtils.isDisposed(control)) {
            // quit silently
        } else {
            control.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
    }

}
