package t3.f.task;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Creates the toggle items of the day pickers; each sits in its own one-item tool bar, so it
 * takes one cell of the picker's grid.
 */
final class ToolItemFactory
{
    private ToolItemFactory()
    {
    }

    static ToolItem createToolItem( Composite parent, String text, boolean selected, Runnable onToggle )
    {
        ToolBar bar = new ToolBar( parent, SWT.FLAT );
        // The background is copied once at creation, so later changes to the parent's background
        // do not reach the bar.
        bar.setBackground( parent.getBackground() );
        ToolItem item = new ToolItem( bar, SWT.CHECK );
        item.setText( text );
        item.setSelection( selected );
        // The callback runs on every toggle, on and off, and gets no state, so it reads the items'
        // selection itself.
        item.addSelectionListener( new RunnableSelectionListener( onToggle ) );
        return item;
    }
}
