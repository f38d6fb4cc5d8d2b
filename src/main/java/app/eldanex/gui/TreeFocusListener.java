/*
 * Focus listener that calls refreshAndUpdate on the owning ConnectionTreeView whenever the watched
 * widget gains focus.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TreeFocusListener extends FocusAdapter 
{
	final ConnectionTreeView shell;
	
	TreeFocusListener(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
    public void focusGained(final FocusEvent e)
    {
    	shell.refreshAndUpdate();
    }
}
