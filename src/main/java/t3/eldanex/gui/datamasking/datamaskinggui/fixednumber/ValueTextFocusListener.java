package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Leaving the number field puts back the last valid number when the text is not one.
 */
class ValueTextFocusListener extends FocusAdapter
{
    final FixedNumberEditor editor;

    ValueTextFocusListener( FixedNumberEditor editor )
    {
        this.editor = editor;
    }

    @Override
    public void focusLost( FocusEvent e )
    {
        // The return value is unused; the call is made for its effect on the field.
        editor.getNumericSubstitutionValue();
    }
}
