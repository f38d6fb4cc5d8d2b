package t3.utils.export.csvimport;

import t3.utils.tables.FieldColumn;

/**
 * The name a CSV column is imported under, when it is overwritten; blank otherwise.
 */
class OverwriteColumnListener implements FieldColumn.TextProvider {

    final CsvImportTab tab;

    OverwriteColumnListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object[] row) {
        // Boolean.TRUE.equals also treats a null flag as not overwritten.
        return Boolean.TRUE.equals(row[3]) ? (String) row[2] : "";
    }
}
