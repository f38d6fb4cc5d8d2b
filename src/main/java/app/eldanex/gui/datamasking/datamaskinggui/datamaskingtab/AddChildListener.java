/*
 * Forwards a click on the tree menu's Add child item to the presenter by asking it to execute the
 * action keyed by AddChildAction.ID. The only state it holds is the presenter.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

class AddChildListener extends SelectionAdapter {

    final MaskingPresenter presenter;

    AddChildListener(MaskingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        presenter.executeAction(AddChildAction.ID);
    }

}
