/*
 * Forwards a click on its menu item to the presenter, which runs the registered remove action and,
 * if the action reports a change, records it for undo and notifies the listeners.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveAction;

/**
 * Menu handler for "Remove"; runs the action registered under RemoveAction.ID.
 */
class RemoveListener extends SelectionAdapter
{
    final MaskingPresenter presenter;

    RemoveListener( MaskingPresenter presenter )
    {
        this.presenter = presenter;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        presenter.executeAction( RemoveAction.ID );
    }
}
