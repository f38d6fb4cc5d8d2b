/*
 * Rebuilds the tasks table's context menu each time it is shown. The old items are disposed, then
 * fixed actions are added, enabled according to the tab's current selection, and each click runs
 * the matching method of the tab. After the second separator the tab adds its own further items.
 */
package t3.f.task;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the tasks table's context menu each time it opens, enabled by the current selection.
 */
class TasksMenuListener extends MenuAdapter
{
    final LocalTasksTab tab;
    final Menu menu;

    TasksMenuListener( LocalTasksTab tab, Menu menu )
    {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown( MenuEvent event )
    {
        // Old items are disposed so each opening starts with an empty menu.
        for ( MenuItem item : menu.getItems() )
        {
            item.dispose();
        }
        boolean selected = !tab.getSelectedTasks().isEmpty();
        // True if at least one selected task has a schedule.
        boolean scheduled = tab.getSelectedTasks().stream().anyMatch( task -> task.getSchedule() != null );

        // "New Task" is always enabled; the actions that follow need a selection.
        addItem( "New Task", LocalTasksTab.newIcon, true, tab::createTask );
        addItem( "Run", LocalTasksTab.runIcon, selected, tab::runSelectedTasks );
        addItem( "Edit", LocalTasksTab.editIcon, selected, tab::editSelectedTasks );
        addItem( "Clone", LocalTasksTab.cloneIcon, selected, tab::cloneSelectedTasks );
        addItem( "Delete", LocalTasksTab.deleteIcon, selected, tab::deleteSelectedTasks );
        new MenuItem( menu, SWT.SEPARATOR );
        addItem( "Schedule", LocalTasksTab.scheduleIcon, selected, tab::scheduleSelectedTasks );
        // Unschedule is enabled only when a selected task is scheduled.
        addItem( "Unschedule", LocalTasksTab.unscheduleIcon, scheduled, tab::unscheduleSelectedTasks );
        new MenuItem( menu, SWT.SEPARATOR );
        // The tab's own items come last, after the second separator.
        tab.populateMenu( menu );
    }

    private void addItem( String text, Image image, boolean enabled, Runnable action )
    {
        MenuItem item = new MenuItem( menu, SWT.PUSH );
        item.setText( text );
        item.setImage( image );
        item.setEnabled( enabled );
        // The listener runs the action when the item is chosen.
        item.addSelectionListener( new RunnableSelectionListener( action ) );
    }
}
