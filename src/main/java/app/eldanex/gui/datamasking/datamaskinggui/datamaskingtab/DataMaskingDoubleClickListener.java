/*
 * Sends OPEN to the presenter when the user double-clicks exactly one ContainerNode whose config
 * is not read-only, and ignores every other double-click.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ActionType;

public class DataMaskingDoubleClickListener implements IDoubleClickListener {
    private final MaskingPresenter tab;

    public DataMaskingDoubleClickListener(MaskingPresenter tab) { this.tab = tab; }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        // The cast expects the viewer to deliver a structured selection.
        IStructuredSelection sel = (IStructuredSelection)event.getSelection();

        // Empty selections and selections of several items are ignored.
        if(sel.size() != 1) return;

        Object obj = sel.getFirstElement();
        if(!(obj instanceof ContainerNode)) return;

        if(((ContainerNode)obj).getConfig().isReadOnly()) return;

        tab.handleAction(ActionType.OPEN);
    }
}
