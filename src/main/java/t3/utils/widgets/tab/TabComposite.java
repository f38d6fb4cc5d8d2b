package t3.utils.widgets.tab;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.Persistable;
import t3.utils.state.TabState;

/**
 * The content of an inner tab, with a state of its own.
 */
public abstract class TabComposite extends Composite implements Persistable {

    protected TabComposite(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Redeclared so that every inner tab must save into a TabState.
     */
    @Override
    public abstract TabState saveState();
}
