/*
 * On every expand or collapse, queues updateTreeLayout on the tree's display with asyncExec, so it
 * runs after the current event has finished rather than inside it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;

class TreeExpandListener implements TreeListener {
	final ConnectionTreeView owner;

	TreeExpandListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void treeCollapsed(TreeEvent e) {
		this.owner.tree.getDisplay().asyncExec(()->
			owner.updateTreeLayout());
	}

	@Override
	public void treeExpanded(TreeEvent e) {
		this.owner.tree.getDisplay().asyncExec(()->
			owner.updateTreeLayout());
	}
}
