/*
 * Rebuilds the tree's context menu each time it is about to appear. It hands its presenter and
 * view to TreeMenus.populateMenu, so the items match the current selection.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuShownListener extends MenuAdapter {

    final MaskingPresenter presenter;
    final MaskingView view;

    MenuShownListener(MaskingPresenter presenter, MaskingView view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void menuShown(MenuEvent e) {
        TreeMenus.populateMenu(presenter, view);
    }

}
