package t3.utils.docsview.tableview;

/**
 * A row of the documents table, by its position.
 */
public final class ColumnKey {

    private final int row;

    public ColumnKey(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnKey && ((ColumnKey) o).row == row;
    }

    @Override
    public int hashCode() {
        // Keys equal by row only, whichever level made them.
        return row;
    }
}
