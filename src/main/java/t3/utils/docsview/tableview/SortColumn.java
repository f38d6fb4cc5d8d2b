package t3.utils.docsview.tableview;

/**
 * The kinds of columns of the documents table: the row key, a data field, or the value of an
 * array element.
 */
public enum SortColumn {
    Key,
    Data,
    /**
     * A column of this kind shows each row's own value, not a named field.
     */
    ArrayValue
}
