/*
 * Forwards a click on the tree menu's Add sibling item to the presenter by asking it to execute
 * the action keyed by AddSiblingAction.ID. The only state it holds is the presenter.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;

class AddSiblingListener extends SelectionAdapter {

    final MaskingPresenter presenter;

    AddSiblingListener(MaskingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        presenter.executeAction(AddSiblingAction.ID);
    }

}
