package mongo.utils;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the selected tree nodes. The text carries their names, one per line; a drop target in this
 * program takes the nodes themselves from getDraggedNodes while the drag lasts.
 */
public class NodeDragListener extends DragSourceAdapter {

    /**
     * Static, so only one drag is tracked at a time across all listeners.
     */
    private static List<?> dragged = Collections.emptyList();
    private static DragOrigin draggedFrom;

    private final DragOrigin origin;
    private final Supplier<List> selection;

    public NodeDragListener(DragOrigin origin, Supplier<List> selection) {
        this.origin = origin;
        this.selection = selection;
    }

    /** The nodes of the drag in progress, empty when none is. */
    public static List<?> getDraggedNodes() {
        return dragged;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // The supplier must not return null, or isEmpty below throws.
        dragged = selection.get();
        draggedFrom = origin;
        // An empty selection cancels the drag.
        event.doit = !dragged.isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Each node's line is its String.valueOf, so a null node gives "null".
        event.data = dragged.stream().map(String::valueOf).collect(Collectors.joining(System.lineSeparator()));
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared whether the drop succeeded or was cancelled, so getDraggedNodes is empty again.
        dragged = Collections.emptyList();
        draggedFrom = null;
    }
}
