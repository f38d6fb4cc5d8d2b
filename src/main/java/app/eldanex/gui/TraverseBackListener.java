package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.AsyncUtils;
import t3.utils.async.components.ActiveComponent;
import t3.utils.ui.layout.TraversableControl;
import t3.utils.gui.FocusAwareControl;

/** Traverses to the previous page. */
class TraverseBackListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new traverse back listener.
     *
     * @param menu the context
     */
    TraverseBackListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        ActiveComponent component = this.context.session.getActiveComponent();
        // A null or disposed active component is skipped and handling falls through to the
        // traversable control.
        if (!AsyncUtils.isDisposed(component)) {
            // the active component may consume the traversal itself
            if (component instanceof FocusAwareControl) {
                FocusAwareControl focusAwareControl = (FocusAwareControl) component;

                // When the component handles the traversal itself, returning here keeps the page
                // traversal below from running too.
                if (focusAwareControl.focusPrevious()) {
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
            control.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }
    }

}
