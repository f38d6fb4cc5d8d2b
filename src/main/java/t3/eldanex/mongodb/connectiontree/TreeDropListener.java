/*
 * Tracks a drag over this list. Entering a non-empty list makes its first entry the drop target
 * and hover entry, and adds the dragged item to pendingDrops again on each entry. Leaving clears
 * the drop target only when view.isDraggedFrom(dragItem) holds.
 */
package t3.eldanex.mongodb.connectiontree;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import mongo.utils.DropTargetHandler;

class TreeDropListener extends DropTargetHandler {

    final ConnectionTreeView view;

    TreeDropListener(final ConnectionTreeView view, final Consumer onRun) {
        super(onRun);
        this.view = view;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        if (view.items.isEmpty()) {
            return;
        }
        view.dropTarget = (ConnectionTreeEntry) view.items.get(0);
        view.hoverItem = view.dropTarget;
        view.pendingDrops.add(view.dragItem);
        view.refresh();
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        if (!view.isDraggedFrom(view.dragItem)) {
            return;
        }

        view.dropTarget = null;
        view.refresh();
    }
}
