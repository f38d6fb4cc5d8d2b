/*
 * Drop target for the unit tree. It passes dropped items to the consumer given at construction
 * through DropTargetHandler, and tints a chosen composite with the list selection colour while a
 * drag hovers. dragEnter has to run before dragLeave or drop, because those two restore the colour
 * it saved.
 */
package t3.utils.export.tab;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import mongo.utils.DropTargetHandler;

/**
 * Takes connection tree nodes dropped on the unit tree, highlighting the panel while a drag is
 * over it.
 */
class UnitDropListener extends DropTargetHandler {

    final ExportTab tab;
    final Composite highlighted;
    private Color background;

    UnitDropListener(ExportTab tab, Control target, Consumer<List> onDrop, Composite highlighted) {
        super(target, onDrop);
        this.tab = tab;
        this.highlighted = highlighted;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // The colour in place before the drag is saved, so that colour, not a fixed one, comes
        // back when the drag leaves or drops.
        background = highlighted.getBackground();
        highlighted.setBackground(highlighted.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        highlighted.setBackground(background);
    }

    @Override
    public void drop(DropTargetEvent event) {
        // The highlight is cleared before the dropped items are handed on.
        highlighted.setBackground(background);
        super.drop(event);
    }
}
