package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;

/**
 * Form for the settings of one masking technique: a description above label/control rows. It is
 * loaded from a configuration, wired up, and saved back into one.
 */
abstract class BaseMaskingEditor extends Composite
{
    /**
     * Set by the subclass before loadValue and saveValue run, since it picks the part of the
     * configuration they read and write.
     */
    protected MaskingMode maskingMode;
    protected final Label descriptionLabel;
    protected final DataMaskingController updates;

    protected BaseMaskingEditor( Composite parent, DataMaskingController dc )
    {
        super( parent, SWT.NONE );
        this.updates = dc;
        // Two columns: each row is a label and its control.
        setLayout( new GridLayout( 2, false ) );
        descriptionLabel = new Label( this, SWT.WRAP );
        // The description spans both columns, above the rows.
        descriptionLabel.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false, 2, 1 ) );
    }

    protected abstract void saveValue( MaskingConfig config );

    protected abstract void loadValue( MaskingConfig config );

    /**
     * Called once the values are loaded, so listeners see only the user's edits.
     */
    protected abstract void initializeControls();
}
