package t3.eldanex.gui.widgets;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Shared looks of the data masking forms: bold section labels and controls that fill their row.
 */
public final class WidgetStyles
{
    private WidgetStyles()
    {
    }

    public static void styleLabel( Label label )
    {
        // The bold font belongs to the JFace font registry, so it is shared and must not be
        // disposed here.
        label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );
    }

    public static void styleControl( Control control )
    {
        // Replaces any layout data; the parent must use a GridLayout.
        control.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
    }
}
