package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import t3.utils.document.DocumentGroup;
import t3.utils.document.DocumentValue;
import t3.utils.sqlexport.model.SqlColumn;

/**
 * Helpers of the masking stage: which techniques fit a field type, and writing back a shuffled
 * value.
 */
final class StageTabView
{
    private StageTabView()
    {
    }

    static List<MaskingMode> getMaskingModesFor( SqlColumn column )
    {
        // Modes come in enum declaration order. The list is empty when no mode fits the field
        // type.
        return Arrays.stream( MaskingMode.values() )
                .filter( mode -> mode.appliesTo( column.getFieldType() ) )
                .collect( Collectors.toList() );
    }

    /**
     * Sets the shuffled value and, when asked, logs the change against the value's document.
     */
    static void apply( DocumentGroup document, DocumentValue key, Object oldValue, Object newValue, boolean log )
    {
        // The value is set even when it is unchanged. Only a real change is logged, and
        // Objects.equals also treats two nulls as equal.
        key.setValue( newValue );
        if ( log && !java.util.Objects.equals( oldValue, newValue ) )
        {
            String message = "Shuffled '" + key.getFieldPath() + "'";
            // A document with an id is preferred. Without one, the message is keyed by the field
            // path.
            MessageLog.log( document != null && document.getId() != null
                    ? LogMessage.withDocId( message, String.valueOf( document.getId() ) )
                    : LogMessage.withFieldId( message, key.getFieldPath() ) );
        }
    }
}
