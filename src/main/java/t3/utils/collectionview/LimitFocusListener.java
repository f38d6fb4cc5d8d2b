package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusTarget;

/**
 * Focus in the limit box puts the tab's keyboard focus on the query bar.
 */
class LimitFocusListener extends FocusAdapter {
    final CollectionTabBase tab;

    LimitFocusListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // The limit, projection and query boxes all set the same target.
        tab.tabType = FocusTarget.TOP_LEVEL_TAB;
    }
}
