/*
 * On mouse release, opens a help popup on the view's shell with the tooltip label's text, attached
 * to that label, then makes it visible and gives it focus.
 */
package t3.eldanex.mongodb.connectiontree;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.LayoutFactory;

class TooltipMouseListener extends MouseAdapter {

    final ConnectionTreeView view;

    TooltipMouseListener(final ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        Shell shell = LayoutFactory.showHelpPopup(
                view.getShell(),
                view.tooltipLabel.getToolTipText(),
                200,
                200, view.tooltipLabel
        );
        shell.setVisible(true);
        shell.setFocus();
    }
}
