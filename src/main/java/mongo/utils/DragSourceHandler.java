package mongo.utils;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * The drag side of dragging objects inside the application: the supplier gives what is dragged
 * when the drag starts, and the transfer carries its text.
 */
public class DragSourceHandler extends DragSourceAdapter {

    private final Supplier dragData;
    private Object current;

    public DragSourceHandler(Supplier dragData) {
        this.dragData = dragData;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // Taken at drag start, so the dragged object stays fixed while the drag lasts.
        current = dragData.get();
        // A null from the supplier cancels the drag.
        event.doit = current != null;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // The transfer carries only text, and String.valueOf turns the object into it.
        event.data = String.valueOf(current);
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared so that a finished drag holds no reference.
        current = null;
    }
}
