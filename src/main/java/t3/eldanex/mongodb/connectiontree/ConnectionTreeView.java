/*
 * Shows a titled list of connection entries with a "(?)" label for help and supports dragging
 * entries between lists of the same side bar. The constructor wraps each config in an entry and
 * wires a drag source and a drop target onto the inner list composite. `refresh` rebuilds one
 * label per entry, and mouse events on those labels record which entry is pressed and hovered. A
 * drop runs `moveHere`, which takes entries out of the host's current drag owner and inserts them
 * here, then asks the host to refresh.
 */
package t3.eldanex.mongodb.connectiontree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.ConnectionConfig;

/**
 * A list of saved connections in the side bar; entries can be dragged onto another list of the
 * same side bar, which moves them there.
 */
class ConnectionTreeView extends Composite {

    /**
     * Shared side bar panel: `moveHere` reads its drag owner, and hovering writes the hovered
     * entry to it as well as to this list.
     */
    final SidebarPanel host;
    final DragController dragController = new DragController();
    final Label tooltipLabel;
    /**
     * Display order of the entries; `refresh` creates labels in this order and drops insert into
     * it.
     */
    final List<ConnectionTreeEntry> items = new ArrayList<>();
    /**
     * Entries waiting to be moved here by the next drop; `moveHere` empties it after each drop.
     */
    final List<ConnectionTreeEntry> pendingDrops = new ArrayList<>();
    /**
     * Entry before which dropped entries are inserted; null appends them at the end.
     */
    ConnectionTreeEntry dropTarget;
    ConnectionTreeEntry hoverItem;
    /**
     * Last entry pressed with the mouse; the drag source reads it through a supplier, so each drag
     * sees the latest press.
     */
    ConnectionTreeEntry dragItem;
    private final Composite list;

    ConnectionTreeView(SidebarPanel host, String title, String tooltip, List<ConnectionConfig> configs) {
        super(host, SWT.NONE);
        this.host = host;
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new Label(this, SWT.NONE).setText(title);
        tooltipLabel = new Label(this, SWT.NONE);
        tooltipLabel.setText("(?)");
        tooltipLabel.setToolTipText(tooltip);
        tooltipLabel.addMouseListener(new TooltipMouseListener(this));
        list = new Composite(this, SWT.NONE);
        list.setLayout(new GridLayout(1, false));
        list.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        configs.forEach(c -> items.add(new ConnectionTreeEntry(c)));
        DragSource source = new DragSource(list, DND.DROP_MOVE);
        source.setTransfer(new Transfer[] {TextTransfer.getInstance()});
        source.addDragListener(new TreeDragSourceListener(this, () -> dragItem));
        // Copy is accepted as a drop operation too, but every drop still goes through `moveHere`,
        // which moves.
        DropTarget target = new DropTarget(list, DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(new Transfer[] {TextTransfer.getInstance()});
        target.addDropListener(new TreeDropListener(this, dropped -> moveHere()));
        refresh();
    }

    /** True when the entry is listed here, i.e. a drag of it started from this list. */
    boolean isDraggedFrom(ConnectionTreeEntry entry) {
        return entry != null && items.contains(entry);
    }

    /** Moves the entries dropped on this list from the list they were dragged from. */
    private void moveHere() {
        ConnectionTreeView from = host.dragOwner;
        for (ConnectionTreeEntry entry : pendingDrops) {
            // An entry is inserted only if it came from a different list and was really removed
            // there, so a drop onto the list it started in changes nothing.
            if (entry != null && from != null && from != this && from.items.remove(entry)) {
                // With items [A, B, C] and drop target B, a dropped D goes to index 1, giving [A,
                // D, B, C]; with no target it goes after C.
                items.add(dropTarget == null ? items.size() : items.indexOf(dropTarget), entry);
            }
        }
        // Pending entries and the target are reset so the next drop starts clean.
        pendingDrops.clear();
        dropTarget = null;
        host.refresh();
    }

    /** Shows the entries again, the hovered and drop target ones highlighted. */
    void refresh() {
        // Old labels are disposed first so each refresh shows the entries once.
        for (org.eclipse.swt.widgets.Control c : list.getChildren()) {
            c.dispose();
        }
        for (ConnectionTreeEntry entry : items) {
            Label label = new Label(list, SWT.NONE);
            label.setText(entry.toString());
            // The bold highlight is skipped while this list's drag controller reports a drag.
            if (!dragController.isDragging() && (entry == hoverItem || entry == dropTarget)) {
                label.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());
            }
            label.addListener(SWT.MouseDown, e -> dragItem = entry);
            label.addListener(SWT.MouseEnter, e -> {
                hoverItem = entry;
                host.hoverItem = entry;
            });
        }
        // Lays out all descendants so the recreated labels get sizes and positions.
        layout(true, true);
    }
}
