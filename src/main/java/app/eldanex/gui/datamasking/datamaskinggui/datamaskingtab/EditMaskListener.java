/*
 * Forwards a click on the tree menu's Edit item to the presenter by asking it to execute the
 * action keyed by EditMaskAction.ID. The only state it holds is the presenter.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;

class EditMaskListener extends SelectionAdapter {

    final MaskingPresenter presenter;

    EditMaskListener(MaskingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        presenter.executeAction(EditMaskAction.ID);
    }

}
