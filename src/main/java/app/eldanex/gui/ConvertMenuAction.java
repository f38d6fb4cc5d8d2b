/*
 * Shows a pop-up menu offering the two migration directions when its toolbar control is selected.
 * Each click builds a new menu on the host shell with one push item per direction, gives each
 * item's listener this action, and then places the menu just below the host's edit button.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

import mongo.utils.ToolbarIcon;
import t3.utils.gui.ExtendedMenuItem;

class ConvertMenuAction extends SelectionAdapter
{
	final AppWindow host;
	final ToolBar toolBar;
	
	ConvertMenuAction(AppWindow host, ToolBar toolBar)
	{
		super();
		
		this.host = host;
		this.toolBar = toolBar;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		Menu convertMenu = new Menu(host.shell, SWT.POP_UP);
		
		MenuItem menuItem = new ExtendedMenuItem(convertMenu, SWT.PUSH);
		menuItem.setText(ToolbarIcon.SQLTOMONGO.getName());
		menuItem.addSelectionListener(new MigrationToolbarListener(this));
		menuItem = new ExtendedMenuItem(convertMenu, SWT.PUSH);
		menuItem.setText(ToolbarIcon.MONGOTOSQL.getName());
		menuItem.addSelectionListener(new MigrationToSqlToolbarListener(this));
		
		Rectangle r = host.editButton.getBounds();
		// The point is in toolbar coordinates: x is the button's left edge and y is its height
		// plus the shell offset, so the menu opens under the button. toDisplay then converts the
		// point to the screen coordinates that setLocation expects.
		Point point = new Point(r.x, r.height+AppWindow.SHELL_OFFSET);
		
		point = toolBar.toDisplay(point);
		convertMenu.setLocation(point.x, point.y);
		convertMenu.setVisible(true);
	}
}
