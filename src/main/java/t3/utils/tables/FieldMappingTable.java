package t3.utils.tables;

import java.util.List;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A table with one row per field and columns that show and edit the field's mapping.
 */
public abstract class FieldMappingTable extends Composite {

    protected FieldMappingTable(Composite parent, int style) {
        super(parent, style);
    }

    /** Shows the rows, each an array of values, in the given columns. */
    public abstract void setColumns(List rows, List<FieldColumn> columns);

    public abstract void setLinesVisible(boolean visible);

    public abstract void setHeaderVisible(boolean visible);

    /** Hears row selections. */
    public abstract void addListener(SelectionListener listener);

    public abstract List<Object[]> getRows();

    /** The selected row, or -1. */
    public abstract int getSelectedRow();

    /** Shows the rows' current values again. */
    public abstract void refresh();
}
