/*
 * Dialog for one masking-tree field. A new field gets a chosen name and type; every field gets a
 * technique from those that fit its type, that technique's settings editor and a live example.
 * Choosing a type refills the technique list, and choosing a technique replaces the editor. Each
 * edit in the editor recomputes the example and the OK state. Edits go to a private copy of the
 * passed config, which is filled from the editor only on OK. Callers read the result through the
 * getters after open returns OK.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import t3.task.FormFields;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.ContainerType;
import t3.utils.sqlexport.model.MappingType;
import t3.utils.sqlexport.model.SqlColumn;

/**
 * Edits one field of a masking tree: its name and type when the field is new, its masking
 * technique, the technique's settings and an example of the result.
 */
public class MaskingDialog extends Dialog
{
    /**
     * Combo positions map straight to this list: typeCombo index i is TYPES.get(i), so the combo
     * must be filled from this list in this order.
     */
    private static final List<MappingType> TYPES = Arrays.asList( ContainerType.OBJECT, ContainerType.ARRAY,
            new SqlColumn( FieldType.STRING ), new SqlColumn( FieldType.NUMBER ), new SqlColumn( FieldType.NUMBER_INT ),
            new SqlColumn( FieldType.NUMBER_LONG ), new SqlColumn( FieldType.NUMBER_DECIMAL ), new SqlColumn( FieldType.BOOLEAN ),
            new SqlColumn( FieldType.DATE ), new SqlColumn( FieldType.OBJECT_ID ) );

    private final ContainerNode node;
    private final boolean existing;
    private final MaskingConfig config;
    private Text nameText;
    private Combo typeCombo;
    private Combo modeCombo;
    private Composite settings;
    private BaseMaskingEditor editor;
    private Label example;
    private List<MaskingMode> modes;
    private String name;
    private MappingType type;
    private MaskingMode mode;

    /**
     * @param existing true for a field of the collection, whose name and type stay as they are
     */
    public MaskingDialog( Shell shell, ContainerNode node, boolean existing, MaskingConfig config )
    {
        super( shell );
        this.node = node;
        this.existing = existing;
        // Copied so that Cancel leaves the caller's config untouched; okPressed writes the
        // editor's values into this copy only.
        this.config = config.copy();
        this.name = node.getMapping().getName();
        this.type = node.getMapping().getType();
        this.mode = node.getMaskingMode();
    }

    @Override
    protected void configureShell( Shell shell )
    {
        super.configureShell( shell );
        shell.setText( existing ? "Edit Masking" : "Add Field" );
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Composite area = (Composite) super.createDialogArea( parent );
        area.setLayout( new GridLayout( 2, false ) );
        nameText = (Text) FormFields.labeledControl( area, "Field name:", g -> new Text( g, SWT.BORDER ) );
        nameText.setText( name );
        nameText.setEnabled( !existing );
        nameText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        typeCombo = (Combo) FormFields.labeledControl( area, "Field type:", g -> new Combo( g, SWT.READ_ONLY ) );
        TYPES.forEach( t -> typeCombo.add( t.getName() ) );
        // indexOf returns -1 for a type not in the list, and Math.max then shows the first entry.
        typeCombo.select( Math.max( 0, TYPES.indexOf( type ) ) );
        typeCombo.setEnabled( !existing );
        typeCombo.addListener( SWT.Selection, e -> {
            type = TYPES.get( typeCombo.getSelectionIndex() );
            fillModes();
        } );
        modeCombo = (Combo) FormFields.labeledControl( area, "Data masking technique:", g -> new Combo( g, SWT.READ_ONLY ) );
        modeCombo.addListener( SWT.Selection, e -> {
            // modes and the combo items are built from the same list in fillModes, so their
            // indexes line up.
            mode = modes.get( modeCombo.getSelectionIndex() );
            showEditor();
        } );
        settings = new Composite( area, SWT.NONE );
        settings.setLayout( new GridLayout() );
        settings.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 ) );
        example = new Label( area, SWT.WRAP );
        example.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false, 2, 1 ) );
        // Called last because it needs modeCombo, settings and the example label to exist already.
        fillModes();
        return area;
    }

    /**
     * The techniques that fit the chosen type; containers can only be left as they are or
     * excluded.
     */
    private void fillModes()
    {
        // Only SqlColumn types carry a FieldType. OBJECT and ARRAY leave it null and are offered
        // just NOT_MASKED and EXCLUDE_FIELD.
        FieldType fieldType = type instanceof SqlColumn ? ((SqlColumn) type).getFieldType() : null;
        modes = Arrays.stream( MaskingMode.values() )
                .filter( m -> fieldType != null ? m.appliesTo( fieldType ) : m == MaskingMode.NOT_MASKED || m == MaskingMode.EXCLUDE_FIELD )
                .collect( Collectors.toList() );
        // A technique that no longer fits, for example after a type switch, falls back to
        // NOT_MASKED.
        if ( !modes.contains( mode ) )
        {
            mode = MaskingMode.NOT_MASKED;
        }
        modeCombo.setItems( modes.stream().map( MaskingMode::getDescription ).toArray( String[]::new ) );
        modeCombo.select( modes.indexOf( mode ) );
        showEditor();
    }

    private void showEditor()
    {
        if ( editor != null )
        {
            editor.dispose();
        }
        // The listener ignores what changed and recomputes the whole example.
        DataMaskingController controller = ( updateType, value ) -> updateExample();
        editor = mode == MaskingMode.SUBSTITUTE_ENTIRE_NUMERIC_VALUE ? new FixedNumberEditor( settings, controller )
                : new TechniqueEditor( settings, controller, mode );
        editor.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        // Loading comes before initializeControls, so the setText and setSelection calls here run
        // before any listener is attached.
        editor.loadValue( config );
        editor.initializeControls();
        updateExample();
        // During createDialogArea the button bar does not exist yet. Relayout and pack therefore
        // happen only for later type or technique changes, so the shell can fit the new editor.
        if ( getButtonBar() != null )
        {
            getShell().layout( true, true );
            getShell().pack();
        }
    }

    /**
     * Shows what the technique makes of a typical value of the field's type.
     */
    private void updateExample()
    {
        FieldType fieldType = type instanceof SqlColumn ? ((SqlColumn) type).getFieldType() : null;
        // Types without a sample, such as OBJECT_ID and the containers, give null and leave the
        // example line empty.
        Object sample = fieldType == FieldType.STRING ? "John Smith"
                : fieldType == FieldType.NUMBER_INT ? (Object) 1234 : fieldType == FieldType.NUMBER_LONG ? (Object) 1234L
                : fieldType == FieldType.NUMBER || fieldType == FieldType.NUMBER_DECIMAL ? (Object) 1234.5
                : fieldType == FieldType.DATE ? new Date() : fieldType == FieldType.BOOLEAN ? Boolean.TRUE : null;
        // The editor saves into a throwaway copy, so previewing never changes the dialog's config.
        MaskingConfig current = config.copy();
        editor.saveValue( current );
        boolean valid = true;
        try
        {
            Object masked = sample == null ? null : mode.mask( sample, current.getConfigInfo( mode ) );
            example.setText( masked == null ? "" : "Example: " + sample + " \u2192 " + masked );
        }
        catch ( PatternSyntaxException e )
        {
            // An invalid regular expression shows its description in place of the example and
            // disables OK until the pattern compiles.
            valid = false;
            example.setText( e.getDescription() );
        }
        // getButton returns null while the button bar is still being built.
        if ( getButton( IDialogConstants.OK_ID ) != null )
        {
            getButton( IDialogConstants.OK_ID ).setEnabled( valid );
        }
    }

    @Override
    protected void okPressed()
    {
        // A new field needs a non-blank name; focus returns to the name box and the dialog stays
        // open.
        if ( !existing && nameText.getText().trim().isEmpty() )
        {
            nameText.setFocus();
            return;
        }
        name = nameText.getText().trim();
        // editor is non-null here because fillModes already ran in createDialogArea.
        editor.saveValue( config );
        super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        createButton( parent, IDialogConstants.OK_ID, existing ? "Apply" : "Add", true );
        createButton( parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false );
    }

    public String getName()
    {
        return name;
    }

    /**
     * The name shown in the tree; the field name itself.
     */
    public String getDisplayName()
    {
        return name;
    }

    public MappingType getType()
    {
        return type;
    }

    public MaskingMode getMode()
    {
        return mode;
    }

    public MaskingConfig getConfig()
    {
        // Returns the dialog's copy, which holds the editor's values only after OK.
        return config;
    }
}
