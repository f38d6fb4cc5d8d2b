/*
 * Pops up a menu directly below the owner's menu label when the mouse is pressed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class MenuDropdownListener extends MouseAdapter {
	final DragAndDropComposite owner;
	final Menu menu;

	MenuDropdownListener(DragAndDropComposite owner, Menu menu) {
		super();
		this.owner = owner;
		this.menu = menu;
	}

	public void mouseDown(MouseEvent e) {
		Rectangle r = owner.menuLabel.getBounds();
		// Bounds are relative to the parent, so the parent converts them to screen coordinates.
		// For example, a label at (10,5) with height 20 in a parent at screen (100,200) puts the
		// menu at (110,225).
		Point displayPosition = owner.menuLabel.getParent().toDisplay(new Point(r.x, r.y));
		menu.setLocation(displayPosition.x, displayPosition.y + r.height);
		menu.setVisible(true);
	}
}
