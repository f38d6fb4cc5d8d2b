package t3.utils.export.csvimport;

import java.util.List;

import t3.utils.export.ColumnType;

/**
 * The mapping of the imported CSV columns: per column its name, the type its values are imported
 * as, and the name it is imported under when overwritten.
 */
class FieldMappingModel {

    private final List fieldNames;
    private final List overwriteFieldNames;
    private final ColumnType[] columnTypes;
    private final Boolean[] overwriteFlags;

    /**
     * The arrays and lists are kept by reference, so later changes to them show in the rows.
     */
    FieldMappingModel(List fieldNames, List overwriteFieldNames, ColumnType[] columnTypes, Boolean[] overwriteFlags) {
        this.fieldNames = fieldNames;
        this.overwriteFieldNames = overwriteFieldNames;
        this.columnTypes = columnTypes;
        this.overwriteFlags = overwriteFlags;
    }

    /** The row of a column: name, type, overwritten name, overwrite flag. */
    Object[] toRow(int index) {
        // The index must be in range for all four. The row order is name, type, overwritten name,
        // overwrite flag.
        return new Object[] { fieldNames.get(index), columnTypes[index], overwriteFieldNames.get(index), overwriteFlags[index] };
    }
}
