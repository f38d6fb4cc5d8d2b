package t3.utils.async.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import t3.utils.model.ComponentModel;
import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.swt.AsyncUtils;

/**
 * A composite that fills a top-level tab of the main window, takes the focus there and is saved
 * with the window's layout. Each change of its state is sent as an SWT.Modify event on it.
 */
public abstract class ActiveComponent extends Composite implements Persistable {

    protected ActiveComponent(Composite parent, int style) {
        super(parent, style);
    }

    /** The model the component shows; none by default. */
    public ComponentModel getModel() {
        // Subclasses that show a model override this; callers must handle null.
        return null;
    }

    public void fireStateChanged() {
        // notifyListeners on a disposed widget throws in SWT, so changes that arrive after
        // disposal are dropped.
        if (!isDisposed()) {
            notifyListeners(SWT.Modify, new Event());
        }
    }

    /** Runs the task on the UI thread after the current event, if the component still exists then. */
    public void runLater(Runnable task) {
        AsyncUtils.asyncExec(this, task);
    }
}
