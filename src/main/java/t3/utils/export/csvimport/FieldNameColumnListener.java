package t3.utils.export.csvimport;

import t3.utils.tables.FieldColumn;

/**
 * The name of a CSV column in the mapping table.
 */
class FieldNameColumnListener implements FieldColumn.TextProvider {

    final CsvImportTab tab;

    FieldNameColumnListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object[] row) {
        // Column 0 of a mapping row holds the CSV header name as a String.
        return (String) row[0];
    }
}
