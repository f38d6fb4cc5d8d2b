/*
 * A TableViewer whose JFace focus cell can be moved by row and column index from code.
 * setFocusCellManager must come first: it stores the manager and reflectively opens the non-public
 * setFocusCell of the manager's superclass. moveFocusCell then clamps the indices, selects the row
 * and invokes that method.
 */
package t3.utils.docsview;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

public class FocusableTableViewer extends TableViewer {

    private Method setFocusCellMethod = null;
    private TableViewerFocusCellManager focusCellManager = null;


    public FocusableTableViewer(Table table) {
        super(table);
    }


    /**
     * Maps an SWT item and column index to a ViewerCell, as the EraseItem painter needs.
     */
    public ViewerCell getCell2(Widget item, int index) {
        return getViewerRowFromItem(item).getCell(index);
    }


    public void setFocusCellManager(TableViewerFocusCellManager focusCellManager) {
        this.focusCellManager = focusCellManager;

        try {
            // Looked up on the direct superclass of TableViewerFocusCellManager; on failure the
            // field stays null and moveFocusCell does nothing.
            setFocusCellMethod = TableViewerFocusCellManager.class.getSuperclass().getDeclaredMethod("setFocusCell", ViewerCell.class);
        } catch (NoSuchMethodException e) {
            Logger.error("Failed to get handle on setFocusCell!");
            return;
        }

        setFocusCellMethod.setAccessible(true);
    }


    public void moveFocusCell(int row, int col) {
        if (setFocusCellMethod == null) {
            return;
        }


        if (getTable().getColumnCount() == 0) {
            // no focus cell without columns
            return;
        }

        if (getTable().getItemCount() == 0) {
            // no focus row
            return;
        }

        // Out-of-range indices are clamped: with 5 rows, row -2 becomes 0 and row 9 becomes 4, and
        // columns are clamped the same way below.
        if (row < 0) {
            row = 0;
        } else if (row >= getTable().getItemCount()) {
            row = getTable().getItemCount() - 1;
        }

        ViewerRow rowColumn = getViewerRowFromItem(getTable().getItem(row));
        // The row's element is selected and revealed before the focus cell is set.
        setSelection(new StructuredSelection(rowColumn.getItem().getData()), true);

        if (col < 0) {
            col = 0;
        } else if (col >= getTable().getColumnCount()) {
            col = getTable().getColumnCount() - 1;
        }

        // Any failure of the reflective call is only logged by its message and not thrown.
        try {
            setFocusCellMethod.invoke(focusCellManager, rowColumn.getCell(col));
        } catch (IllegalAccessException e) {
            Logger.error(e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

}
