package t3.utils.sqlexport.model;

import java.util.ArrayList;

/**
 * The columns of a table.
 */
public class ColumnList extends ArrayList<Table.Column> {
}
