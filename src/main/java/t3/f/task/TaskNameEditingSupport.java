package t3.f.task;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;

import t3.task.Task;
import t3.task.TaskManager;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Renames a task in place in the name column; an empty or unchanged name is ignored and a
 * failed rename is reported.
 */
class TaskNameEditingSupport extends EditingSupport
{
    final LocalTasksTab tab;
    private final CellEditor editor;

    TaskNameEditingSupport( LocalTasksTab tab, ColumnViewer viewer )
    {
        super( viewer );
        this.tab = tab;
        // One text editor serves the whole table and is reused for every row.
        this.editor = new TextCellEditor( ((TableViewer) viewer).getTable() );
    }

    @Override
    protected CellEditor getCellEditor( Object element )
    {
        return editor;
    }

    @Override
    protected boolean canEdit( Object element )
    {
        // Every task can be renamed.
        return true;
    }

    /**
     * The focus cell can keep the task that stood in its row before the list was reloaded; the
     * row's own task is the one shown and renamed.
     */
    @Override
    protected void initializeCellEditorValue( CellEditor cellEditor, ViewerCell cell )
    {
        cellEditor.setValue( getValue( cell.getViewerRow().getElement() ) );
    }

    @Override
    protected void saveCellEditorValue( CellEditor cellEditor, ViewerCell cell )
    {
        // The value is saved to the row's task, as in initializeCellEditorValue, not to the focus
        // cell's task.
        setValue( cell.getViewerRow().getElement(), cellEditor.getValue() );
    }

    @Override
    protected Object getValue( Object element )
    {
        return ((Task) element).getName();
    }

    @Override
    protected void setValue( Object element, Object value )
    {
        Task task = (Task) element;
        // The name is trimmed first, so " a " is saved as "a" and a blank name is dropped.
        String name = ((String) value).trim();
        if ( name.isEmpty() || name.equals( task.getName() ) )
        {
            return;
        }
        try
        {
            TaskManager.getInstance().renameTask( task, name );
        }
        catch ( Exception e )
        {
            // The error is shown, and the list still reloads below.
            Dialogs.showError( tab.getShell(), "Failed to rename task", e );
        }
        // The list reloads after success and failure alike, so the table shows the name the task
        // manager holds.
        tab.refreshTasks();
    }
}
