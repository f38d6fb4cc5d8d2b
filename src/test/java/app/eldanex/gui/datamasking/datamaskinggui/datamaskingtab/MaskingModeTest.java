/*
 * Tests the MaskingMode techniques on a small tree of ContainerNode objects built under a fixed
 * "people" root. The field helper adds one node per masked field, and FieldNode collects the nodes
 * as units. Each unit's mode is then applied in place to a Document, and the result is read back
 * through toBson. Other tests check NaN handling, the map and XStream round trip of the tree,
 * shuffling within a MaskingStage batch, and the locale-independent saving of fixed dates.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import t3.utils.document.Document;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.ContainerType;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlMapping;

class MaskingModeTest
{
    /**
     * A fresh root per test instance; JUnit creates a new instance for each test method, so
     * children added by one test do not leak into another.
     */
    private final ContainerNode root = new ContainerNode( null, new SqlMapping( null, "people", ContainerType.OBJECT ) );

    /**
     * type must be either a FieldType, which becomes a leaf SqlColumn, or a ContainerType for an
     * object or array; anything else fails the cast. The new node is attached to parent and
     * returned with its mode set.
     */
    private ContainerNode field( ContainerNode parent, String name, Object type, MaskingMode mode )
    {
        ContainerNode node = new ContainerNode( parent, new SqlMapping( parent.getMapping(), name,
                type instanceof FieldType ? new SqlColumn( (FieldType) type ) : (ContainerType) type ) );
        parent.addChild( node );
        return node.setMode( mode );
    }

    /**
     * Builds a document whose _id equals the name, so _id is a field with no masking node and must
     * come through unchanged.
     */
    private static Document person( String name, int age, List<Object> tags )
    {
        return Document.fromBson( new org.bson.Document( "_id", name ).append( "name", name ).append( "age", age )
                .append( "secret", "x" ).append( "tags", tags ) );
    }

    @Test
    void techniquesMaskTheirFieldsAndKeepNumberTypes()
    {
        ContainerNode name = field( root, "name", FieldType.STRING, MaskingMode.SHOW_ONLY_FIRST_CHARACTERS );
        ((ShowFirstCharsInfo) name.getConfig().getConfigInfo( MaskingMode.SHOW_ONLY_FIRST_CHARACTERS )).setShowFirstCharsValue( 2 );
        // Age 41 plus a fixed 50 percent is 61.5, and the assertion below expects the Integer 62,
        // so the result is rounded and stays an int.
        ContainerNode age = field( root, "age", FieldType.NUMBER_INT, MaskingMode.ADD_PERCENTAGE_TO_NUMBER );
        AddNumericValueInfo add = (AddNumericValueInfo) age.getConfig().getConfigInfo( MaskingMode.ADD_PERCENTAGE_TO_NUMBER );
        add.setUseAddFixedPercentage( true );
        add.setAddFixedPercentage( 50 );
        field( root, "secret", FieldType.STRING, MaskingMode.EXCLUDE_FIELD );
        // tags is an array, so the regex mask reaches each string element: "a1" becomes "a*" and
        // "b22" becomes "b**", one star per matched digit.
        ContainerNode tags = field( root, "tags", ContainerType.ARRAY, MaskingMode.MASK_STRING_BY_REGEX );
        ((RegexValueInfo) tags.getConfig().getConfigInfo( MaskingMode.MASK_STRING_BY_REGEX )).setPatternValue( "[0-9]" );

        Document doc = person( "Alice", 41, List.of( "a1", "b22" ) );
        // Each unit applies its own mode to the same document, changing it in place before toBson
        // reads it back.
        new FieldNode( root ).getUnits().forEach( node -> node.getMaskingMode().apply( doc, node ) );

        org.bson.Document masked = doc.toBson();
        // With 2 first characters shown, "Alice" keeps "Al" and its other 3 characters become
        // stars.
        assertEquals( "Al***", masked.get( "name" ) );
        assertEquals( 62, masked.get( "age" ) );
        // EXCLUDE_FIELD removes the key, so get returns null.
        assertNull( masked.get( "secret" ) );
        assertEquals( List.of( "a*", "b**" ), masked.get( "tags" ) );
        assertEquals( "Alice", masked.get( "_id" ) );
    }

    /**
     * A percentage change on NaN must leave the value alone for both double and Decimal128
     * storage.
     */
    @Test
    void aPercentageLeavesANotANumberAsItIs()
    {
        ContainerNode v = field( root, "v", FieldType.NUMBER, MaskingMode.ADD_PERCENTAGE_TO_NUMBER );
        Document doc = Document.fromBson( new org.bson.Document( "v", Double.NaN ) );
        Document decimal = Document.fromBson( new org.bson.Document( "v", org.bson.types.Decimal128.NaN ) );
        v.getMaskingMode().apply( doc, v );
        v.getMaskingMode().apply( decimal, v );
        // Double.equals treats NaN as equal to itself, so this object comparison passes only when
        // the value is still NaN.
        assertEquals( Double.NaN, doc.toBson().get( "v" ) );
        assertEquals( org.bson.types.Decimal128.NaN, decimal.toBson().get( "v" ) );
    }

    /**
     * Saving the tree through toMap and XStream XML, then rebuilding it with fromMap, must keep
     * the node paths and each node's configured substitution.
     */
    @Test
    void maskingTreeSurvivesItsSavedForm()
    {
        ContainerNode address = field( root, "address", ContainerType.OBJECT, MaskingMode.NOT_MASKED );
        ContainerNode city = field( address, "city", FieldType.STRING, MaskingMode.MASK_ENTIRE_STRING_BY_FIXED_VALUE );
        ((SubstitutionStringInfo) city.getConfig().getConfigInfo( MaskingMode.MASK_ENTIRE_STRING_BY_FIXED_VALUE ))
                .setSubstitutionStringValue( "Springfield" );

        // XStream comes from the application's own factory, so the test covers the same converter
        // setup used for real saved files.
        com.thoughtworks.xstream.XStream xStream = mongo.utils.XStreamFactory.create();
        Map saved = (Map) xStream.fromXML( xStream.toXML( new FieldNode( root ).toMap() ) );
        FieldNode restored = FieldNode.fromMap( saved );

        // The first unit of the rebuilt tree is the city node; the NOT_MASKED address container is
        // not expected at this position.
        ContainerNode restoredCity = restored.getUnits().get( 0 );
        assertEquals( List.of( "address", "city" ), restoredCity.getPath() );
        Document doc = Document.fromBson( new org.bson.Document( "address", new org.bson.Document( "city", "Paris" ) ) );
        restoredCity.getMaskingMode().apply( doc, restoredCity );
        assertEquals( "Springfield", ((org.bson.Document) doc.toBson().get( "address" )).get( "city" ) );
    }

    /**
     * The masked names must be a permutation of the five inputs, so shuffling draws only on values
     * from this batch.
     */
    @Test
    void shuffleMovesValuesOnlyAmongTheDocumentsOfTheBatch()
    {
        ContainerNode name = field( root, "name", FieldType.STRING, MaskingMode.SHUFFLE_VALUES );
        List<String> names = List.of( "Ann", "Bob", "Cid", "Dan", "Eve" );
        List<Document> docs = new ArrayList<>();
        // Values applied between beginStage and flush are collected as one batch; flush
        // redistributes them and endStage closes the batch.
        MaskingStage.beginStage();
        for ( String n : names )
        {
            Document doc = person( n, 1, List.of() );
            name.getMaskingMode().apply( doc, name );
            docs.add( doc );
        }
        MaskingStage.flush();
        MaskingStage.endStage();
        // The names list is already in alphabetical order, so comparing the sorted result with it
        // checks that the same multiset of values remains.
        List<Object> shuffled = docs.stream().map( d -> d.getValue( "name" ) ).sorted().collect( Collectors.toList() );
        assertEquals( names, shuffled );
    }

    @Test
    void savedDatesReadBackWhateverTheDefaultLocale()
    {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is switched to German for the check and put back
        // in finally.
        Locale.setDefault( Locale.GERMANY );
        try
        {
            FixedDateInfo info = new FixedDateInfo();
            // A fixed millisecond instant makes the equality check exact, so the saved form must
            // keep the millisecond part.
            Date date = new Date( 1700000000000L );
            info.setFixedDate( date );
            Map saved = new HashMap();
            info.toMap( saved );
            FixedDateInfo read = new FixedDateInfo();
            read.fromMap( saved );
            assertEquals( date, read.getFixedDate() );
        }
        finally
        {
            Locale.setDefault( locale );
        }
    }
}
