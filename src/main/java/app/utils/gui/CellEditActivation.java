/*
 * Decides which viewer events open a cell editor: a double-click selection, a request made by the
 * program, or the F2 key; any other event, such as a single click, leaves the cell unedited.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * Starts cell editing on a double click, on F2 or when asked for by the program.
 */
public class CellEditActivation extends ColumnViewerEditorActivationStrategy
{
    public CellEditActivation( ColumnViewer viewer )
    {
        super( viewer );
    }

    @Override
    protected boolean isEditorActivationEvent( ColumnViewerEditorActivationEvent event )
    {
        // Because && binds tighter than ||, the F2 test applies only to key presses, so any other
        // key is rejected.
        return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
                || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
                || event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2;
    }
}
