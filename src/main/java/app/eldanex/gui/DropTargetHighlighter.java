/*
 * Drop-target handler that highlights the owning composite and sets its pending flag while a drag
 * hovers over it, then undoes both when the drag leaves.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import mongo.utils.DropTargetHandler;
import t3.utils.gui.ColorCache;
import t3.utils.gui.theming.Theme;

class DropTargetHighlighter extends DropTargetHandler {
	private Color previousBackground;
	final DragAndDropComposite owner;

	DropTargetHighlighter(DragAndDropComposite displayChangesComposite,
			Control target, Consumer action) {
		super(target, action);
		this.owner = displayChangesComposite;
	}

	/**
	 * Saves the current background before overwriting it so that dragLeave can restore it. This
	 * override does not call the superclass dragEnter.
	 */
	@Override
	public void dragEnter(DropTargetEvent event) {
		previousBackground = owner.getBackground();
		owner.setBackground(ColorCache.getDropHighlightColor());
		owner.pending = true;
	}

	/**
	 * Calls the superclass first, then restores the saved background, recolours the label with the
	 * theme's links colour (RGB 68,128,234 passed as the second argument) and clears pending.
	 */
	@Override
	public void dragLeave(DropTargetEvent event) {
		super.dragLeave(event);
		owner.setBackground(previousBackground);
		owner.componentLabel.setForeground(Theme.getColor("links", ColorCache
				.getColor(68, 128, 234)));
		owner.pending = false;
	}


}
