/*
 * Plain SWT composite for tab content that also keeps a reference to its owning index editor.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.widgets.Composite;

public class TabContentComposite extends Composite {

	private final IndexEditor tab;
	
	public TabContentComposite(IndexEditor tab, Composite parent, int style) {
		super(parent, style);
		
		this.tab = tab;
		
	}

}
