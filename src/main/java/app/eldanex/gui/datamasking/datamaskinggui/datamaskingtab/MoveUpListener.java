/*
 * Forwards a click on the tree menu's Move up item to the presenter by asking it to execute the
 * action keyed by MoveUpAction.ID. The only state it holds is the presenter.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;

class MoveUpListener extends SelectionAdapter {

    final MaskingPresenter presenter;

    MoveUpListener(MaskingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        presenter.executeAction(MoveUpAction.ID);
    }

}
