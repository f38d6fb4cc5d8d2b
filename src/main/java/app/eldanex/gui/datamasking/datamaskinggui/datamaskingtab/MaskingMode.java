/*
 * Enum of masking techniques, each with a display description and the set of field types it fits,
 * where null means any type. apply walks a document along a node's path, fanning out over arrays
 * met on the way, and hands each value it finds to the technique. EXCLUDE_FIELD removes the value,
 * SHUFFLE_VALUES registers it with MaskingStage under the node's root, and the other techniques
 * replace it through mask, using settings from the node's config. Each change is logged to
 * MessageLog with the field path. mask returns null when the value does not fit, and maskValue
 * then leaves the value unchanged.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.bson.types.Decimal128;

import t3.utils.document.Document;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;

/**
 * Masking techniques and how each one changes the values of a field.
 */
public enum MaskingMode
{
    /**
     * NOT_MASKED, EXCLUDE_FIELD and SHUFFLE_VALUES have no type list, so appliesTo accepts them
     * for any field type.
     */
    NOT_MASKED( "Not masked", null ),
    EXCLUDE_FIELD( "Exclude field", null ),
    SHOW_ONLY_FIRST_CHARACTERS( "Show only first characters", Kinds.TEXT ),
    SHOW_ONLY_LAST_CHARACTERS( "Show only last characters", Kinds.TEXT ),
    MASK_ENTIRE_STRING_BY_FIXED_VALUE( "Replace with fixed string", Kinds.TEXT ),
    MASK_STRING_BY_REGEX( "Mask by regular expression", Kinds.TEXT ),
    ADD_PERCENTAGE_TO_NUMBER( "Add percentage", Kinds.NUMBERS ),
    SUBTRACT_PERCENTAGE_FROM_NUMBER( "Subtract percentage", Kinds.NUMBERS ),
    SUBSTITUTE_ENTIRE_NUMERIC_VALUE( "Replace with fixed number", Kinds.NUMBERS ),
    FIXED_DATE( "Replace with fixed date", Kinds.DATES ),
    RANDOM_DATE( "Replace with random date", Kinds.DATES ),
    SUBSTITUTE_ENTIRE_BOOLEAN_VALUE( "Replace with fixed boolean", Kinds.BOOLEANS ),
    NEGATE_BOOLEAN_VALUE( "Negate boolean randomly", Kinds.BOOLEANS ),
    /**
     * Never reaches mask's switch; maskValue handles it before mask is called.
     */
    SHUFFLE_VALUES( "Shuffle values across documents", null );

    /**
     * Field types each group of techniques works on.
     */
    private static final class Kinds
    {
        static final Set<FieldType> TEXT = EnumSet.of( FieldType.STRING );
        static final Set<FieldType> NUMBERS = EnumSet.of( FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG,
                FieldType.NUMBER_DECIMAL );
        static final Set<FieldType> DATES = EnumSet.of( FieldType.DATE );
        static final Set<FieldType> BOOLEANS = EnumSet.of( FieldType.BOOLEAN );
    }

    private final String description;
    private final Set<FieldType> types;

    MaskingMode( String description, Set<FieldType> types )
    {
        this.description = description;
        this.types = types;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * The technique with this description; NOT_MASKED for any other text, e.g. "All".
     */
    public static MaskingMode fromString( String description )
    {
        // Exact, case-sensitive match on the description; for example, "Add percentage" gives
        // ADD_PERCENTAGE_TO_NUMBER, and a null argument gives NOT_MASKED because equals(null) is
        // false.
        for ( MaskingMode mode : values() )
        {
            if ( mode.description.equals( description ) )
            {
                return mode;
            }
        }
        return NOT_MASKED;
    }

    /**
     * True when this technique can mask values of the type; the techniques without a type list
     * fit every field.
     */
    public boolean appliesTo( FieldType type )
    {
        return types == null || types.contains( type );
    }

    /**
     * Masks the node's field in the document: every value found at the node's path, the values of
     * an array one by one, and the elements of arrays met on the way.
     */
    public void apply( Document document, ContainerNode node )
    {
        List<String> path = node.getPath();
        // The root has an empty path, so a root node is never masked.
        if ( this == NOT_MASKED || path.isEmpty() )
        {
            return;
        }
        forEachValue( document, path, 0, value -> {
            if ( this == EXCLUDE_FIELD )
            {
                // Runs once for each value found, so with arrays on the path the field is removed
                // from every element.
                value.getParent().remove( value );
                MessageLog.log( LogMessage.withFieldId( "Excluded field", value.getFieldPath() ) );
            }
            else if ( value.getType() == FieldType.ARRAY )
            {
                // An array at the end of the path is masked element by element over a copy of its
                // children; only this one array level is expanded here.
                new ArrayList<>( value.getChildren() ).forEach( element -> maskValue( element, node ) );
            }
            else
            {
                maskValue( value, node );
            }
        } );
    }

    private static void forEachValue( DocumentValue parent, List<String> path, int index, Consumer<DocumentValue> action )
    {
        // A missing field at any level ends this branch without a message.
        DocumentValue child = parent.get( path.get( index ) );
        if ( child == null )
        {
            return;
        }
        if ( index == path.size() - 1 )
        {
            action.accept( child );
        }
        else if ( child.getType() == FieldType.ARRAY )
        {
            // Arrays in the middle of the path fan out. Each element is searched for the rest of
            // the path, so path [items, price] on items: [{price: 1}, {price: 2}] visits both
            // prices. A copy of the children is iterated because the action may remove values.
            new ArrayList<>( child.getChildren() ).forEach( element -> forEachValue( element, path, index + 1, action ) );
        }
        else
        {
            forEachValue( child, path, index + 1, action );
        }
    }

    private void maskValue( DocumentValue value, ContainerNode node )
    {
        if ( this == SHUFFLE_VALUES )
        {
            // Nothing changes here; the value is handed to MaskingStage together with the node's
            // root.
            MaskingStage.register( node.getRoot(), value );
            return;
        }
        Object old = value.getValue();
        Object masked = mask( old, node.getConfig().getConfigInfo( this ) );
        // Null means the technique does not fit this value. An equal result is also skipped, so
        // values that stay the same are neither written nor logged.
        if ( masked != null && !masked.equals( old ) )
        {
            value.setValue( masked );
            MessageLog.log( LogMessage.withFieldId( "Masked with '" + description + "'", value.getFieldPath() ) );
        }
    }

    /**
     * The masked form of one value, or null when this technique does not fit the value.
     */
    public Object mask( Object value, DMConfigurationInfo info )
    {
        // Fetched on every call, though only RANDOM_DATE and NEGATE_BOOLEAN_VALUE use it.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        switch ( this )
        {
            case SHOW_ONLY_FIRST_CHARACTERS:
                // Each case casts info to its technique's settings type, so the node's config must
                // hold settings of that type.
                return value instanceof String ? keep( (String) value, ((ShowFirstCharsInfo) info).getShowFirstCharsValue(), true ) : null;
            case SHOW_ONLY_LAST_CHARACTERS:
                return value instanceof String ? keep( (String) value, ((ShowLastCharsInfo) info).getShowLastCharsValue(), false ) : null;
            case MASK_ENTIRE_STRING_BY_FIXED_VALUE:
                return value instanceof String ? ((SubstitutionStringInfo) info).getSubstitutionStringValue() : null;
            case MASK_STRING_BY_REGEX:
                if ( !(value instanceof String) )
                {
                    return null;
                }
                RegexValueInfo regex = (RegexValueInfo) info;
                // The pattern is compiled on each call, and every match is replaced by as many
                // asterisks as it has characters; for example, pattern [0-9]+ turns "ab12" into
                // "ab**".
                return Pattern.compile( regex.getPatternValue(), flags( regex.getFlagsValue() ) ).matcher( (String) value )
                        .replaceAll( match -> "*".repeat( match.group().length() ) );
            case ADD_PERCENTAGE_TO_NUMBER:
                AddNumericValueInfo add = (AddNumericValueInfo) info;
                // Uses the fixed percentage or a random one; between includes both bounds, given
                // in either order.
                return scale( value, add.isUseAddFixedPercentage() ? add.getAddFixedPercentage()
                        : between( add.getAddRandomPercentage1(), add.getAddRandomPercentage2() ) );
            case SUBTRACT_PERCENTAGE_FROM_NUMBER:
                SubtractNumericValueInfo sub = (SubtractNumericValueInfo) info;
                // Subtraction negates the percentage, so 25 becomes a factor of 75 / 100.
                return scale( value, -(sub.isUseSubtractFixedPercentage() ? sub.getSubtractFixedPercentage()
                        : between( sub.getSubtractRandomPercentage1(), sub.getSubtractRandomPercentage2() )) );
            case SUBSTITUTE_ENTIRE_NUMERIC_VALUE:
                return value instanceof Number ? sameType( (Number) value,
                        BigDecimal.valueOf( ((NumericSubstitutionInfo) info).getNumericSubstitutionValue() ) ) : null;
            case FIXED_DATE:
                return value instanceof Date ? ((FixedDateInfo) info).getFixedDate() : null;
            case RANDOM_DATE:
                RandomDateInfo dates = (RandomDateInfo) info;
                long from = dates.getRandomInfDate().getTime();
                long to = dates.getRandomSupDate().getTime();
                // Picks a uniform instant between the lower and upper dates; if the upper date is
                // before the lower one, the span clamps to 0 and the lower date is returned.
                return value instanceof Date ? new Date( from + (long) (random.nextDouble() * Math.max( 0, to - from )) ) : null;
            case SUBSTITUTE_ENTIRE_BOOLEAN_VALUE:
                return value instanceof Boolean ? ((BooleanSubstitutionInfo) info).getBooleanSubstitutionVal() : null;
            case NEGATE_BOOLEAN_VALUE:
                // Relational < binds before ^, so the value is flipped when a draw from 0 to 99 is
                // below the randomness factor; for example, factor 30 flips about 30 values in
                // 100.
                return value instanceof Boolean ? (Boolean) value ^ random.nextInt( 100 ) < ((NegateBoolValInfo) info).getRandomnessFactor()
                        : null;
            default:
                return null;
        }
    }

    private static String keep( String text, int count, boolean first )
    {
        // count is clamped to 0 through the length; keep("secret", 2, true) gives "se****",
        // keep("secret", 2, false) gives "****et", and a negative count masks the whole string.
        int kept = Math.max( 0, Math.min( count, text.length() ) );
        String stars = "*".repeat( text.length() - kept );
        return first ? text.substring( 0, kept ) + stars : stars + text.substring( text.length() - kept );
    }

    private static int flags( String flags )
    {
        int result = 0;
        for ( char flag : (flags == null ? "" : flags).toCharArray() )
        {
            // The letters i, m, s, x and u map to Pattern flags, any other character adds nothing,
            // and null means no flags.
            result |= flag == 'i' ? Pattern.CASE_INSENSITIVE : flag == 'm' ? Pattern.MULTILINE
                    : flag == 's' ? Pattern.DOTALL : flag == 'x' ? Pattern.COMMENTS : flag == 'u' ? Pattern.UNICODE_CASE : 0;
        }
        return result;
    }

    private static int between( int a, int b )
    {
        // nextInt excludes its upper bound, so the +1 makes both bounds reachable; between(10, 5)
        // draws from 5 to 10.
        return ThreadLocalRandom.current().nextInt( Math.min( a, b ), Math.max( a, b ) + 1 );
    }

    private static Object scale( Object value, int percent )
    {
        // Non-numbers, infinite or NaN doubles, and NaN or infinite Decimal128 values return null
        // and are left unchanged.
        if ( !(value instanceof Number) || value instanceof Double && !Double.isFinite( (Double) value )
                || value instanceof Decimal128 && (((Decimal128) value).isNaN() || ((Decimal128) value).isInfinite()) )
        {
            return null;
        }
        // Decimal128 converts through bigDecimalValue; other numbers go through toString, which
        // gives a double's shortest decimal form.
        BigDecimal number = value instanceof Decimal128 ? ((Decimal128) value).bigDecimalValue()
                : new BigDecimal( value.toString() );
        // Multiplies by (100 + percent) / 100, so 200 with +15 gives 200 * 115 / 100 = 230. divide
        // without a scale needs an exact quotient, which dividing a finite decimal by 100 always
        // gives.
        return sameType( (Number) value, number.multiply( BigDecimal.valueOf( 100 + percent ) ).divide( BigDecimal.valueOf( 100 ) ) );
    }

    /**
     * The number as the BSON number type of the original value, rounded for the integer types.
     */
    private static Object sameType( Number original, BigDecimal number )
    {
        if ( original instanceof Integer )
        {
            // Integer and Long round half up; for example, 10 with +15% gives 11.5, which becomes
            // 12.
            return number.setScale( 0, java.math.RoundingMode.HALF_UP ).intValue();
        }
        if ( original instanceof Long )
        {
            return number.setScale( 0, java.math.RoundingMode.HALF_UP ).longValue();
        }
        if ( original instanceof Decimal128 )
        {
            return new Decimal128( number );
        }
        // Any other Number type, Double included, comes back as a Double.
        return number.doubleValue();
    }
}
