/*
 * Plain Composite that also records the DragAndDropComposite it belongs to, which is separate from
 * its SWT parent.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class OwnedComposite extends Composite {
	
	final DragAndDropComposite owner;

	public OwnedComposite(DragAndDropComposite owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}

}
