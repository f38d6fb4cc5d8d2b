/*
 * Supplies the fixed choices of the data masking search. One is a column entry for each of ten
 * field types, built once when the class loads; the other is every masking mode.
 */
package t3.masking;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.SqlColumn;

/**
 * The field types and masking techniques the data masking search offers.
 */
public final class MaskingCatalog
{
    /**
     * The entries keep this array's order, and every caller gets this same list instance.
     */
    private static final List<SqlColumn> FIELD_TYPES = Arrays.stream( new FieldType[] { FieldType.STRING, FieldType.NUMBER,
            FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE,
            FieldType.OBJECT_ID, FieldType.OBJECT, FieldType.ARRAY } ).map( SqlColumn::new ).collect( Collectors.toList() );

    private MaskingCatalog()
    {
    }

    public static List<SqlColumn> getFieldTypes()
    {
        return FIELD_TYPES;
    }

    public static List<MaskingMode> getMaskingModes()
    {
        // Builds a new fixed-size list on each call, in the enum's declaration order.
        return Arrays.asList( MaskingMode.values() );
    }
}
