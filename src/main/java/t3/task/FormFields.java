/*
 * Builds one row of a two-column grid form by adding a label and then the control from the factory
 * to the same parent, so the grid places them side by side.
 */
package t3.task;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Rows of a two-column form: a label and its control.
 */
public final class FormFields
{
    private FormFields()
    {
    }

    public static Control labeledControl( Composite parent, String label, Function<Composite, Control> factory )
    {
        Label text = new Label( parent, SWT.NONE );
        text.setText( label );
        text.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
        return factory.apply( parent );
    }
}
