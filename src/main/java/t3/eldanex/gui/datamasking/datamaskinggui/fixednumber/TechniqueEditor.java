/*
 * Settings form for every technique except SUBSTITUTE_ENTIRE_NUMERIC_VALUE. The constructor adds
 * one labelled row per setting of the given mode and appends each row's control to controls.
 * saveValue and loadValue then reach those controls by position and copy their values to and from
 * the mode's configuration object. initializeControls is called after loading and hooks every
 * control, so each later edit fires EXAMPLE_UPDATE to the controller.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.AddNumericValueInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.BooleanSubstitutionInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DMConfigurationInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FixedDateInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.NegateBoolValInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RandomDateInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RegexValueInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowFirstCharsInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ShowLastCharsInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionStringInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubtractNumericValueInfo;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateType;
import t3.task.FormFields;

/**
 * Settings form of the techniques other than the fixed number: character counts, strings,
 * percentages, dates, booleans and chances, one row per setting.
 */
class TechniqueEditor extends BaseMaskingEditor
{
    /**
     * Row controls in creation order. The position is the key that save and load use. For the
     * percentage techniques, 0 is the check box, 1 the fixed percentage, 2 random from and 3
     * random to.
     */
    private final List<Control> controls = new ArrayList<>();

    TechniqueEditor( Composite parent, DataMaskingController dc, MaskingMode mode )
    {
        super( parent, dc );
        // Kept in the inherited field so saveValue and loadValue take the same branch as the rows
        // built here.
        maskingMode = mode;
        switch ( mode )
        {
            case SHOW_ONLY_FIRST_CHARACTERS:
            case SHOW_ONLY_LAST_CHARACTERS:
                // The spinner limits character counts to 0 through 1000.
                spinner( "Characters shown:", 0, 1000 );
                break;
            case MASK_ENTIRE_STRING_BY_FIXED_VALUE:
                text( "New fixed string:" );
                break;
            case MASK_STRING_BY_REGEX:
                text( "Regular expression:" );
                // Two text rows: position 0 is the pattern and position 1 the flags.
                text( "Flags (i, m, s, x, u):" );
                break;
            case ADD_PERCENTAGE_TO_NUMBER:
            case SUBTRACT_PERCENTAGE_FROM_NUMBER:
                // The check box sits at position 0 and its state is saved as the
                // use-fixed-percentage setting. The three spinners follow at positions 1 to 3.
                controls.add( FormFields.labeledControl( this, "Fixed percentage:", g -> new Button( g, SWT.CHECK ) ) );
                spinner( "Percentage:", 0, 1000 );
                spinner( "Random from (%):", 0, 1000 );
                spinner( "Random to (%):", 0, 1000 );
                break;
            case FIXED_DATE:
                date( "New fixed date:" );
                break;
            case RANDOM_DATE:
                date( "From:" );
                date( "To:" );
                break;
            case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
                controls.add( FormFields.labeledControl( this, "New value:", g -> {
                    Combo combo = new Combo( g, SWT.READ_ONLY );
                    // Item 0 is true and item 1 is false; saveValue and loadValue rely on that
                    // order.
                    combo.setItems( "true", "false" );
                    return combo;
                } ) );
                break;
            case NEGATE_BOOLEAN_VALUE:
                // The chance is capped at 100 percent, unlike the other spinners.
                spinner( "Chance of negating (%):", 0, 100 );
                break;
            // Techniques without settings get no rows, only the description.
            default:
                break;
        }
        // Set for every mode, including those without rows.
        descriptionLabel.setText( "Settings of \"" + mode.getDescription() + "\"." );
    }

    private void spinner( String label, int min, int max )
    {
        controls.add( FormFields.labeledControl( this, label, g -> {
            Spinner spinner = new Spinner( g, SWT.BORDER );
            // setValues takes selection, minimum, maximum, digits, increment and page increment.
            // The spinner starts at 0 and shows whole numbers, stepping by 1 and paging by 10.
            spinner.setValues( 0, min, max, 0, 1, 10 );
            return spinner;
        } ) );
    }

    private void text( String label )
    {
        controls.add( FormFields.labeledControl( this, label, g -> new Text( g, SWT.BORDER ) ) );
    }

    private void date( String label )
    {
        controls.add( FormFields.labeledControl( this, label, g -> {
            // A date row is a plain Composite with the date part first and the time part second;
            // dateAt, setDate and listen depend on that layout.
            Composite pair = new Composite( g, SWT.NONE );
            pair.setLayout( new GridLayout( 2, false ) );
            new DateTime( pair, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER );
            new DateTime( pair, SWT.TIME | SWT.BORDER );
            return pair;
        } ) );
    }

    private int number( int index )
    {
        // The control at this position must be a Spinner, or the cast throws ClassCastException.
        return ((Spinner) controls.get( index )).getSelection();
    }

    private String string( int index )
    {
        return ((Text) controls.get( index )).getText();
    }

    private Date dateAt( int index )
    {
        Control[] parts = ((Composite) controls.get( index )).getChildren();
        // parts[0] is the date widget and parts[1] the time widget, as built in date.
        DateTime day = (DateTime) parts[0];
        DateTime time = (DateTime) parts[1];
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so the result holds only what the two
        // widgets show.
        calendar.clear();
        // DateTime and Calendar both count months from 0, so getMonth is passed on unchanged.
        calendar.set( day.getYear(), day.getMonth(), day.getDay(), time.getHours(), time.getMinutes(), time.getSeconds() );
        return calendar.getTime();
    }

    private void setDate( int index, Date date )
    {
        Control[] parts = ((Composite) controls.get( index )).getChildren();
        // Uses the default time zone, as dateAt does, so a save and load round trip keeps the
        // shown time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );
        ((DateTime) parts[0]).setDate( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ) );
        ((DateTime) parts[1]).setTime( calendar.get( Calendar.HOUR_OF_DAY ), calendar.get( Calendar.MINUTE ), calendar.get( Calendar.SECOND ) );
    }

    @Override
    protected void saveValue( MaskingConfig config )
    {
        // The configuration object for this editor's mode. Settings of other modes in the same
        // config are not touched, and the cast in each branch must match that mode's info class.
        DMConfigurationInfo info = config.getConfigInfo( maskingMode );
        switch ( maskingMode )
        {
            case SHOW_ONLY_FIRST_CHARACTERS -> ((ShowFirstCharsInfo) info).setShowFirstCharsValue( number( 0 ) );
            case SHOW_ONLY_LAST_CHARACTERS -> ((ShowLastCharsInfo) info).setShowLastCharsValue( number( 0 ) );
            case MASK_ENTIRE_STRING_BY_FIXED_VALUE -> ((SubstitutionStringInfo) info).setSubstitutionStringValue( string( 0 ) );
            case MASK_STRING_BY_REGEX -> {
                ((RegexValueInfo) info).setPatternValue( string( 0 ) );
                ((RegexValueInfo) info).setFlagsValue( string( 1 ) );
            }
            case ADD_PERCENTAGE_TO_NUMBER -> {
                AddNumericValueInfo add = (AddNumericValueInfo) info;
                add.setUseAddFixedPercentage( ((Button) controls.get( 0 )).getSelection() );
                add.setAddFixedPercentage( number( 1 ) );
                add.setAddRandomPercentage1( number( 2 ) );
                add.setAddRandomPercentage2( number( 3 ) );
            }
            case SUBTRACT_PERCENTAGE_FROM_NUMBER -> {
                SubtractNumericValueInfo sub = (SubtractNumericValueInfo) info;
                sub.setUseSubtractFixedPercentage( ((Button) controls.get( 0 )).getSelection() );
                sub.setSubtractFixedPercentage( number( 1 ) );
                sub.setSubtractRandomPercentage1( number( 2 ) );
                sub.setSubtractRandomPercentage2( number( 3 ) );
            }
            case FIXED_DATE -> ((FixedDateInfo) info).setFixedDate( dateAt( 0 ) );
            case RANDOM_DATE -> {
                ((RandomDateInfo) info).setRandomInfDate( dateAt( 0 ) );
                ((RandomDateInfo) info).setRandomSupDate( dateAt( 1 ) );
            }
            // getSelectionIndex is -1 when nothing is chosen, and that is stored as false, the
            // same as item 1.
            case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE -> ((BooleanSubstitutionInfo) info)
                    .setBooleanSubstitutionVal( ((Combo) controls.get( 0 )).getSelectionIndex() == 0 );
            case NEGATE_BOOLEAN_VALUE -> ((NegateBoolValInfo) info).setRandomnessFactor( number( 0 ) );
            default -> {
            }
        }
    }

    @Override
    protected void loadValue( MaskingConfig config )
    {
        DMConfigurationInfo info = config.getConfigInfo( maskingMode );
        switch ( maskingMode )
        {
            // Spinner.setSelection moves out-of-range values into the spinner's range, so a stored
            // count of 1500 shows as 1000.
            case SHOW_ONLY_FIRST_CHARACTERS -> ((Spinner) controls.get( 0 )).setSelection( ((ShowFirstCharsInfo) info).getShowFirstCharsValue() );
            case SHOW_ONLY_LAST_CHARACTERS -> ((Spinner) controls.get( 0 )).setSelection( ((ShowLastCharsInfo) info).getShowLastCharsValue() );
            case MASK_ENTIRE_STRING_BY_FIXED_VALUE -> ((Text) controls.get( 0 )).setText( ((SubstitutionStringInfo) info).getSubstitutionStringValue() );
            case MASK_STRING_BY_REGEX -> {
                ((Text) controls.get( 0 )).setText( ((RegexValueInfo) info).getPatternValue() );
                ((Text) controls.get( 1 )).setText( ((RegexValueInfo) info).getFlagsValue() );
            }
            case ADD_PERCENTAGE_TO_NUMBER -> {
                AddNumericValueInfo add = (AddNumericValueInfo) info;
                ((Button) controls.get( 0 )).setSelection( add.isUseAddFixedPercentage() );
                ((Spinner) controls.get( 1 )).setSelection( add.getAddFixedPercentage() );
                ((Spinner) controls.get( 2 )).setSelection( add.getAddRandomPercentage1() );
                ((Spinner) controls.get( 3 )).setSelection( add.getAddRandomPercentage2() );
            }
            case SUBTRACT_PERCENTAGE_FROM_NUMBER -> {
                SubtractNumericValueInfo sub = (SubtractNumericValueInfo) info;
                ((Button) controls.get( 0 )).setSelection( sub.isUseSubtractFixedPercentage() );
                ((Spinner) controls.get( 1 )).setSelection( sub.getSubtractFixedPercentage() );
                ((Spinner) controls.get( 2 )).setSelection( sub.getSubtractRandomPercentage1() );
                ((Spinner) controls.get( 3 )).setSelection( sub.getSubtractRandomPercentage2() );
            }
            case FIXED_DATE -> setDate( 0, ((FixedDateInfo) info).getFixedDate() );
            case RANDOM_DATE -> {
                // Position 0 is the From row and position 1 the To row.
                setDate( 0, ((RandomDateInfo) info).getRandomInfDate() );
                setDate( 1, ((RandomDateInfo) info).getRandomSupDate() );
            }
            // true selects item 0 and false selects item 1, mirroring saveValue.
            case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE -> ((Combo) controls.get( 0 ))
                    .select( ((BooleanSubstitutionInfo) info).getBooleanSubstitutionVal() ? 0 : 1 );
            case NEGATE_BOOLEAN_VALUE -> ((Spinner) controls.get( 0 )).setSelection( ((NegateBoolValInfo) info).getRandomnessFactor() );
            default -> {
            }
        }
    }

    @Override
    protected void initializeControls()
    {
        // Must run after loadValue, because Text.setText also raises Modify events.
        controls.forEach( this::listen );
    }

    /**
     * Every edit of a control, or of the parts of a date row, refreshes the example.
     */
    private void listen( Control control )
    {
        // The exact class match is needed because Spinner, Combo and DateTime are Composite
        // subclasses that need their own listener. Only the plain date-row Composite is descended
        // into, reaching its two DateTime parts.
        if ( control.getClass() == Composite.class )
        {
            for ( Control part : ((Composite) control).getChildren() )
            {
                listen( part );
            }
            return;
        }
        // Text and Spinner report edits as Modify, while check boxes, combos and DateTime parts
        // report them as Selection. No value is sent, only the update type.
        control.addListener( control instanceof Text || control instanceof Spinner ? SWT.Modify : SWT.Selection,
                e -> updates.fire( UpdateType.EXAMPLE_UPDATE, null ) );
    }
}
