package mongo.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Control;

/**
 * The drop side of dragging tree nodes inside the program. A drop hands the consumer the dragged
 * nodes (NodeDragListener keeps them while the drag lasts), or the dropped text when the drag
 * came from elsewhere.
 */
public class DropTargetHandler extends DropTargetAdapter {

    private final Control target;
    private final Consumer onDrop;

    public DropTargetHandler(Consumer onDrop) {
        this(null, onDrop);
    }

    public DropTargetHandler(Control target, Consumer onDrop) {
        this.target = target;
        this.onDrop = onDrop;
    }

    /** Copies, and only while the target control takes input. */
    @Override
    public void dragOver(DropTargetEvent event) {
        // Without a target control every drag is accepted.
        boolean accepts = target == null || !target.isDisposed() && target.isEnabled();
        event.detail = accepts ? DND.DROP_COPY : DND.DROP_NONE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void drop(DropTargetEvent event) {
        // Without a consumer a drop does nothing.
        if (onDrop == null) {
            return;
        }
        // Dragged nodes come before event data, so a drag from inside the program drops the nodes,
        // not their text.
        if (!NodeDragListener.getDraggedNodes().isEmpty()) {
            onDrop.accept(NodeDragListener.getDraggedNodes());
        } else if (event.data != null) {
            onDrop.accept(event.data);
        }
    }
}
