/*
 * Marks a drag from this connection list on the shared host. At start it sets the drag image,
 * records this view as drag owner and clears the hover entry; when the drag finishes it clears
 * both. Each change is followed by a host refresh, so every list redraws its drag state. If the
 * host is disposed, both events do nothing.
 */
package t3.eldanex.mongodb.connectiontree;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import mongo.utils.DragSourceHandler;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.swt.AsyncUtils;

class TreeDragSourceListener extends DragSourceHandler {

    final ConnectionTreeView view;

    TreeDragSourceListener(final ConnectionTreeView view, final Supplier onRun) {
        super(onRun);
        this.view = view;
    }

    @Override
    public void dragStart(final DragSourceEvent e) {
        if (AsyncUtils.isDisposed(view.host)) {
            return;
        }
        view.dragController.setDragging(true);
        e.image = IconPaths.getImage(IconNames.DragRule);
        view.host.dragOwner = view;
        view.host.hoverItem = null;
        view.host.refresh();
    }

    @Override
    public void dragFinished(final DragSourceEvent e) {
        if (AsyncUtils.isDisposed(view.host)) {
            return;
        }
        view.dragController.setDragging(false);
        view.host.dragOwner = null;
        view.host.hoverItem = null;
        view.host.refresh();
    }
}
