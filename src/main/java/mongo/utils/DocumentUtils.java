package mongo.utils;

import com.google.common.base.Strings;
import com.mongodb.AggregationOptions;
import com.mongodb.DBRef;
import com.mongodb.DBRefCodecProvider;
import com.mongodb.client.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.bson.BSONObject;
import org.bson.BsonDbPointer;
import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonRegularExpression;
import org.bson.BsonString;
import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.BsonValueCodecProvider;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.DocumentCodecProvider;
import org.bson.codecs.ValueCodecProvider;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.utils.indexes.IndexCollationReader;

public class DocumentUtils {

    private DocumentUtils() { }

    /**
     * Must stay declared before documentCodec. Static initializers run in textual order, and
     * createDocumentCodec reads this field through getCodecRegistry, so swapping the two lines
     * would build the codec on a null registry.
     */
    private static final CodecRegistry codecRegistry = createCodecRegistry();
    private static final DocumentCodec documentCodec = createDocumentCodec();

    private static final JsonWriterSettings strictJsonSettings =
            JsonWriterSettings.builder()
                              .outputMode(JsonMode.STRICT)
                              .build();

    /**
     * Same strict output as above, but JavaScript code values are written as raw text instead of
     * quoted strings; toJavaScriptJson uses it.
     */
    private static final JsonWriterSettings strictJsWriterSettings =
            JsonWriterSettings.builder()
                              .outputMode(JsonMode.STRICT)
                              .javaScriptConverter(new RawJavaScriptConverter())
                              .build();

    /**
     * One shared instance that findPath returns for a field that exists with a null value, since
     * Optional cannot hold null. Its equals is true for null or for the same instance, and
     * toString gives "null", so it still compares equal to a null field value.
     */
    public static final Object NULL_MARKER = new NullMarker();

    /**
     * Joins each top-level key with its value, in the document's key order. Only Number and String
     * values are written, with spaces turned into underscores; any other value leaves just the key
     * and its underscore. Example: {a: 1, b: "x y", c: {...}} gives "a_1_b_x_y_c_".
     */
    public static String toFlatString(Document doc)
    {
        StringBuilder sb = new StringBuilder();
        for (String key : doc.keySet())
        {
            if (sb.length() > 0)
            {
                sb.append('_');
            }

            sb.append(key).append('_');
            Object value = doc.get(key);
            if (value instanceof Number || value instanceof String)
            {
                sb.append(value.toString().replace(' ', '_'));
            }
        }
        return sb.toString();
    }

    /**
     * Try to find field in document. Field is represented as its full path in dot notation.
     * The result is either value of existing field, {@code Optional.empty()}, which
     * indicates that field doesn't exist at all, or a special object if field exists but
     * has explicitly set {@code null} value.
     * @param doc document to search
     * @param path field name in dot notation
     * @param includeLeaf {@code true} if a field with an explicit {@code null} value should be
     *                   reported as missing, otherwise {@code false}
     * @return {@code Optional} holding a found value if target is found,
     *          {@code Optional} holding a {@link #NULL_MARKER} if an attribute
     *          exists but has {@code null} value and {@code includeLeaf} is {@code false},
     *          {@code Optional.empty()} otherwise
     */
    public static Optional findPath(Document doc, String path, boolean includeLeaf)
    {
        if (Strings.isNullOrEmpty(path))
        {
            return Optional.empty();
        }

        // split drops trailing empty tokens, so "a." looks up the same field as "a", and a path
        // made only of dots yields no tokens and returns the document itself.
        String[] pathTokens = path.split("\\.");
        Object leaf = doc;
        for (String token : pathTokens)
        {
            // Check if leaf is a document and doesn't have a required key
            if (leaf instanceof Document)
            {
                // Tested with containsKey rather than get, so a key holding null is still stepped
                // into. If more tokens follow, that null fails both type checks and gives empty;
                // if it was the last token, it reaches the null handling at the end.
                if (!((Document) leaf).containsKey(token))
                {
                    return Optional.empty();
                }
                leaf = ((Document) leaf).get(token);
            }
            // Check if leaf is a list and whether a specified index is within a range
            else if (leaf instanceof List)
            {
                try
                {
                    // Tokens index lists by position: {a: [{b: 5}]} with "a.0.b" yields 5. A
                    // non-numeric token or an out-of-range index, including "-1", reports the
                    // field as missing.
                    int index = Integer.parseInt(token);
                    leaf = ((List) leaf).get(index);
                }
                catch (NumberFormatException | IndexOutOfBoundsException e)
                {
                    return Optional.empty();
                }
            }
            // Leaf is a prefix for required attribute, but exists and has incompatible type
            // with an attribute.
            else
            {
                return Optional.empty();
            }
        }
        // Example: for {a: null} and path "a", this gives Optional.empty() when includeLeaf is
        // true and Optional.of(NULL_MARKER) when it is false.
        return leaf == null ? (includeLeaf ? Optional.empty() : Optional.of(NULL_MARKER)) : Optional.of(leaf);
    }

    /**
     * Passes includeLeaf = true, so a field set to null looks the same as a missing one; call
     * findPath with false to tell the two apart.
     */
    public static Optional getPath(Document doc, String path)
    {
        return findPath(doc, path, true);
    }

    /**
     * Splits the namespace at its first dot: "shop.orders.archive" gives database "shop" and
     * collection "orders.archive". A namespace without a dot becomes a DBRef with a collection and
     * no database.
     */
    public static DBRef toDbRef(BsonDbPointer pointer)
    {
        DBRef dbRef;
        String namespace = pointer.getNamespace();
        String db = null;
        String collection;
        if (namespace.contains("."))
        {
            db = namespace.substring(0, namespace.indexOf('.'));
            collection = namespace.substring(namespace.indexOf('.') + 1);
        }
        else
        {
            collection = namespace;
        }
        ObjectId id = pointer.getId();
        if (db == null)
        {
            dbRef = new DBRef(collection, id);
        }
        else
        {
            dbRef = new DBRef(db, collection, id);
        }
        return dbRef;
    }

    /**
     * Null gives null. Decodes by reading the BsonDocument as a BSON stream into a new
     * DocumentCodec with its default registry, not the shared documentCodec.
     */
    public static Document toDocument(BsonDocument doc)
    {
        if (doc == null)
        {
            return null;
        }

        DocumentCodec codec = new DocumentCodec();
        DecoderContext context = DecoderContext.builder().build();
        return codec.decode(new BsonDocumentReader(doc), context);
    }

    /**
     * Null gives null. Encodes with the shared four-provider registry, so a value whose Java type
     * none of those providers handles cannot be encoded.
     */
    public static BsonDocument toBsonDocument(Document doc)
    {
        if (doc == null)
        {
            return null;
        }
        return doc.toBsonDocument(BsonDocument.class, codecRegistry);
    }

    /**
     * Follows firstKeys one level per key through Document.getEmbedded. A missing step and a
     * stored null both yield defaultValue.
     */
    public static Object getEmbeddedOrDefault(Document doc, List firstKeys, Class fieldClass, Object defaultValue)
    {
        Object result = doc.getEmbedded(firstKeys, fieldClass);
        return result != null ? result : defaultValue;
    };

    /**
     * Walks the path by the same rules as findPath and does nothing when a step is missing, out of
     * range or not a container; a null document or an empty path is also a no-op. A document
     * parent loses the key. A list parent loses the element at that position and later elements
     * shift: {a: [x, y, z]} with "a.1" becomes {a: [x, z]}.
     */
    public static void removePath(Document doc, String path)
    {
        if (doc == null)
        {
            return;
        }

        if (Strings.isNullOrEmpty(path))
        {
            return;
        }

        String[] pathTokens = path.split("\\.");
        Object lastNode = null;
        Object node = doc;
        for (String token : pathTokens)
        {
            // Set before stepping down, so after the loop lastNode is the parent of the final
            // value, which the removal below needs.
            lastNode = node;
            // Check if leaf is a document and doesn't have a required key
            if (node instanceof Document)
            {
                if (!((Document) node).containsKey(token))
                {
                    return;
                }
                node = ((Document) node).get(token);
            }
            // Check if leaf is a list and whether a specified index is within a range
            else if (node instanceof List)
            {
                try
                {
                    int index = Integer.parseInt(token);
                    node = ((List) node).get(index);
                }
                catch (NumberFormatException | IndexOutOfBoundsException e)
                {
                    return;
                }
            }
            // Leaf is a prefix for required attribute, but exists and has incompatible type
            // with an attribute.
            else
            {
                return;
            }
        }

        // Here we know that we are pointing to a node that lies on a required path and
        // we just need to remove a leaf.
        if (lastNode instanceof Document)
        {
            ((Document) lastNode).remove(pathTokens[pathTokens.length - 1]);
        }
        else if (lastNode instanceof List)
        {
            // The loop has already parsed and range-checked this token. Passing an int selects
            // List.remove(int), which removes by position, not by value.
            try
            {
                int index = Integer.parseInt(pathTokens[pathTokens.length - 1]);
                if (index >= 0)
                {
                    ((List) lastNode).remove(index);
                }
            }
            catch (NumberFormatException | IndexOutOfBoundsException e)
            {
                // Nothing to remove
            }
        }
    }

    public static boolean isEmptyObject(BSONObject mongoModel)
    {
        if (mongoModel == null)
        {
            return true;
        }
        return mongoModel.toMap().isEmpty();
    }

    /**
     * Checks run in a fixed order and only the first failing rule is returned: "$a.b" gives
     * STARTS_WITH_DOLLAR_SIGN, not CONTAINS_DOT. NameValidator.validateFieldName tests the same
     * rules but reports every failure.
     */
    public static FieldNameStatus classifyFieldName(String fieldName)
    {
        if (fieldName == null || fieldName.length() < 1)
        {
            return FieldNameStatus.IS_EMPTY;
        }
        else if (fieldName.startsWith("$"))
        {
            return FieldNameStatus.STARTS_WITH_DOLLAR_SIGN;
        }
        else if (fieldName.contains("\0"))
        {
            return FieldNameStatus.CONTAINS_NULL_CHAR;
        }
        else if (fieldName.contains("."))
        {
            return FieldNameStatus.CONTAINS_DOT;
        }
        return FieldNameStatus.IS_VALID;
    }

    /**
     * Takes alternating key and value arguments: ("a", 1, "b", 2) gives {a: 1, b: 2}, and no
     * arguments give an empty document. An odd count or a non-String key throws
     * IllegalArgumentException; a repeated key keeps its last value.
     */
    public static Document documentOf(Object... doc) {
        final Document result = new Document();
        if (doc.length % 2 == 1) {
            throw new IllegalArgumentException("requires String, Object pairs");
        }
        for (int i = 0; i < doc.length; i += 2) {
            if (!(doc[i] instanceof String)) {
                throw new IllegalArgumentException("not a String: " + doc[i]);
            }
            result.append((String) doc[i], doc[i + 1]);
        }
        return result;
    }

    /**
     * Rebuilds the given {@link AggregationOptions} by converting them to a {@link Document}
     * and back, so that only the explicitly set options are carried over.
     * @param options an {@code AggregationOptions} instance
     * @return the rebuilt {@code AggregationOptions} instance
     */
    public static AggregationOptions toAggregationOptions(AggregationOptions options) throws CollationException
    {
        // The intermediate document always carries maxTimeMS, so the rebuilt options always get a
        // max time. On the way back that value passes through toOptionalInt and is narrowed to
        // int. A collation is re-read through toCollation, which is where CollationException can
        // arise.
        return toAggregationOptions(toDocument(options));
    }

    /**
     * Returns the same instance when it is non-null, not a copy.
     */
    public static Document orEmptyDocument(Document doc)
    {
        return doc == null ? new Document() : doc;
    }

    private static DocumentCodec createDocumentCodec()
    {
        CodecRegistry codecRegistry = getCodecRegistry();
        BsonTypeClassMap bsonTypeClassMap = new BsonTypeClassMap();
        return new DocumentCodec(codecRegistry, bsonTypeClassMap);
    }

    public static DocumentCodec getDocumentCodec()
    {
        return documentCodec;
    }

    private static CodecRegistry createCodecRegistry()
    {
        // Providers are consulted in this order, and the first one that supplies a codec for a
        // class wins. DBRefCodecProvider adds DBRef encoding to the value, BSON-value and Document
        // codecs.
        return CodecRegistries.fromProviders(new ValueCodecProvider(),
                             new BsonValueCodecProvider(),
                             new DocumentCodecProvider(),
                             new DBRefCodecProvider());
    }

    public static CodecRegistry getCodecRegistry()
    {
        return codecRegistry;
    }

    public static String toStrictJson(Document doc)
    {
        if (doc == null)
        {
            return null;
        }
        return doc.toJson(strictJsonSettings, documentCodec);
    }

    public static String toJsonWithSettings(Document doc, JsonWriterSettings settings)
    {
        if (doc == null)
        {
            return null;
        }
        return doc.toJson(settings, documentCodec);
    }

    public static String toStrictJsonOrEmpty(Document doc)
    {
        return toStrictJson(orEmptyDocument(doc));
    }

    /**
     * A String hint becomes a BsonString index name. A Document such as {a: 1} is written to JSON
     * and parsed back into a BsonDocument. With no "hint" key the result is empty. A "hint" key
     * holding null or any other type throws IllegalArgumentException, and a null options document
     * throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    public static Optional getHint(Document options)
    {
        Objects.requireNonNull(options, "Document cannot be null when retrieving the hint value");

        if (!options.containsKey("hint"))
        {
            return Optional.empty();
        }

        Object hint = options.get("hint");
            if (hint instanceof String)
            {
                return Optional.of(new BsonString((String)hint));
            }
            else if (hint instanceof Document)
            {
                return Optional.of(BsonDocument.parse(((Document)hint).toJson()));
            }
            throw new IllegalArgumentException("The hint must either be an index name or an index specification document");
    }

    /**
     * Because code values come out unquoted, the text is not strict JSON when such values are
     * present.
     */
    public static String toJavaScriptJson(Document doc)
    {
        if (doc == null)
        {
            return null;
        }
        return doc.toJson(strictJsWriterSettings, documentCodec);
    }

    public static String toJavaScriptJsonOrEmpty(Document doc)
    {
        return toJavaScriptJson(orEmptyDocument(doc));
    }

    /**
     * Reads each option only when it is present, so absent keys keep the builder defaults.
     * maxTimeMS and cursor.batchSize may be numbers or strings and both go through toOptionalInt:
     * 1500.9 becomes 1500, and a value that does not end up as a Number is skipped. The booleans
     * and the sub-documents use typed getters, so a value of the wrong type throws
     * ClassCastException.
     */
    public static AggregationOptions toAggregationOptions(Document document) throws CollationException {
        AggregationOptions.Builder builder = AggregationOptions.builder();
        Boolean allowDiskUse = document.getBoolean("allowDiskUse");
        if (allowDiskUse != null) builder.allowDiskUse(allowDiskUse);
        Object maxTimeMS = document.get("maxTimeMS");
        if (maxTimeMS != null) toOptionalInt(maxTimeMS).ifPresent(value -> builder.maxTime(((Number) value).longValue(), TimeUnit.MILLISECONDS));
        Boolean bypassDocumentValidation = document.getBoolean("bypassDocumentValidation");
        if (bypassDocumentValidation != null) builder.bypassDocumentValidation(bypassDocumentValidation);
        Document cursorDocument = document.get("cursor", Document.class);
        if (cursorDocument != null) {
            Object batchSize = cursorDocument.get("batchSize");
            if (batchSize != null) toOptionalInt(batchSize).ifPresent(value -> builder.batchSize(((Number) value).intValue()));
        }
        Document collationDocument = document.get("collation", Document.class);
        if (collationDocument != null){
            builder.collation(toCollation(collationDocument));
        }
        return builder.build();
    }

    /**
     * Nullable options are written only when set. maxTimeMS comes from the driver as a long and is
     * always written. The batch size is nested as cursor.batchSize, the shape the aggregate
     * command uses and the one toAggregationOptions(Document) reads.
     */
    public static Document toDocument(AggregationOptions options)
    {
        Document result = new Document();
        if (options.getAllowDiskUse() != null)
        {
            result.put("allowDiskUse", options.getAllowDiskUse());
        }
        result.put("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
        if (options.getBatchSize() != null)
        {
            result.put("cursor", new Document("batchSize", options.getBatchSize()));
        }
        if (options.getBypassDocumentValidation() != null)
        {
            result.put("bypassDocumentValidation", options.getBypassDocumentValidation());
        }
        if (options.getCollation() != null)
        {
            result.put("collation", collationToDocument(options.getCollation()));
        }
        return result;
    }

    /**
     * Copies each collation key that is present into the builder; absent keys stay unset. String
     * options go through the driver's fromString lookups. Only alternate is lowercased first, so
     * "Shifted" is accepted for it but not a differently cased caseFirst value.
     */
    public static Collation toCollation(Document document) throws CollationException {
        Collation.Builder builder = Collation.builder();
        if (document.containsKey("alternate"))
        {
            builder.collationAlternate(CollationAlternate.fromString(document.getString("alternate").toLowerCase()));
        }
        if (document.containsKey("backwards"))
        {
            builder.backwards(document.getBoolean("backwards"));
        }
        if (document.containsKey("caseFirst"))
        {
            builder.collationCaseFirst(CollationCaseFirst.fromString(document.getString("caseFirst")));
        }
        if (document.containsKey("caseLevel"))
        {
            builder.caseLevel(document.getBoolean("caseLevel"));
        }
        if (document.containsKey("locale"))
        {
            builder.locale(document.getString("locale"));
        }
        if (document.containsKey("maxVariable"))
        {
            builder.collationMaxVariable(CollationMaxVariable.fromString(document.getString("maxVariable")));
        }
        if (document.containsKey("normalization"))
        {
            builder.normalization(document.getBoolean("normalization"));
        }
        if (document.containsKey("numericOrdering"))
        {
            builder.numericOrdering(document.getBoolean("numericOrdering"));
        }
        if (document.containsKey("strength"))
        {
            try
            {
                // Any whole-valued Number is accepted: 2 and 2.0 both give strength 2, while 2.5
                // fails the floor test. Every failure in this try becomes a CollationException
                // with the same message, including a non-numeric or null value and a whole number
                // the driver rejects, such as 7.
                Number strength = (Number)document.get("strength");
                double strengthNumber = strength.doubleValue();
                if (strengthNumber != Math.floor(strengthNumber))
                {
                    throw new CollationException(CollationException.STRENGTH_ERROR_MESSAGE);
                }
                builder.collationStrength(CollationStrength.fromInt((int)strengthNumber));
            }
            catch(Exception e)
            {
                throw new CollationException(CollationException.STRENGTH_ERROR_MESSAGE);
            }
        }

        return builder.build();
    }

    /**
     * Writes only non-null settings, with enum options as their string values and strength as its
     * integer, the forms toCollation reads back.
     */
    public static Document collationToDocument(Collation collation)
    {
        Document result = new Document();
        if (collation.getLocale() != null)
        {
            result.put("locale", collation.getLocale());
        }

        if (collation.getCaseLevel() != null)
        {
            result.put("caseLevel", collation.getCaseLevel());
        }

        if (collation.getCaseFirst() != null)
        {
            result.put("caseFirst", collation.getCaseFirst().getValue());
        }

        if (collation.getStrength() != null)
        {
            result.put("strength", collation.getStrength().getIntRepresentation());
        }

        if (collation.getNumericOrdering() != null)
        {
            result.put("numericOrdering", collation.getNumericOrdering());
        }

        if (collation.getAlternate() != null)
        {
            result.put("alternate", collation.getAlternate().getValue());
        }

        if (collation.getMaxVariable() != null)
        {
            result.put("maxVariable", collation.getMaxVariable().getValue());
        }

        if (collation.getNormalization() != null)
        {
            result.put("normalization", collation.getNormalization());
        }

        if (collation.getBackwards() != null)
        {
            result.put("backwards", collation.getBackwards());
        }
        return result;
    }

    /**
     * Turns a Number, or a String parsed by PluralText.toNumber, into an Integer by truncation, so
     * 3.9 gives 3 and a long outside int range wraps. Null, other types and strings that don't
     * yield a Number give empty.
     */
    public static Optional toOptionalInt(Object value)
    {
        Number result = null;
        if (value instanceof String)
        {
            value = PluralText.toNumber((String) value);
        }
        if (value instanceof Number)
        {
            result = ((Number) value).intValue();
        }
        return Optional.ofNullable(result);
    }


    /**
     * Reads the collation of the collection's _id_ index. A parse failure is logged and turned
     * into null, so callers must handle a null return.
     */
    public static Collation getExistingCollation(MongoClient client, String database, String collection)
    {
        final String _id_Index = "_id_";
        IndexCollationReader collationReader = IndexCollationReader.read(client, database, collection, _id_Index);
        try
        {
            return collationReader.readCollation();
        }
        catch (CollationException e)
        {
            Logger.error("Unexpected error parsing collation options of an existing collection");
        }
        return null;
    }

    /**
     * Accepts byte[] or Binary for either side in any mix. A byte[] is wrapped with the default
     * subtype, so it equals a Binary only when that Binary has the same subtype and the same
     * bytes. Any other type, null included, gives false.
     */
    public static boolean binaryEquals(Object bs1, Object bs2)
    {
        Binary binary1;
        if (bs1 instanceof byte[])
        {
            binary1 = new Binary((byte[])bs1);
        }
        else if (bs1 instanceof Binary)
        {
            binary1 = (Binary)bs1;
        }
        else
        {
            return false;
        }

        Binary binary2;
        if (bs2 instanceof byte[])
        {
            binary2 = new Binary((byte[])bs2);
        }
        else if (bs2 instanceof Binary)
        {
            binary2 = (Binary)bs2;
        }
        else
        {
            return false;
        }
        return binary1.equals(binary2);
    }

    /**
     * Accepts Pattern or BsonRegularExpression for either side in any mix. A Pattern is converted
     * through toBsonRegex, so its flags become an options string before pattern text and options
     * are compared. Other types, null included, give false.
     */
    public static boolean regexEquals(Object regex1, Object regex2)
    {
        BsonRegularExpression pattern1;
        if (regex1 instanceof Pattern)
        {
            pattern1 = DocumentUtils.toBsonRegex((Pattern)regex1);
        }
        else if (regex1 instanceof BsonRegularExpression)
        {
            pattern1 = (BsonRegularExpression)regex1;
        }
        else
        {
            return false;
        }

        BsonRegularExpression pattern2;
        if (regex2 instanceof Pattern)
        {
            pattern2 = DocumentUtils.toBsonRegex((Pattern)regex2);
        }
        else if (regex2 instanceof BsonRegularExpression)
        {
            pattern2 = (BsonRegularExpression)regex2;
        }
        else
        {
            return false;
        }
        return pattern1.equals(pattern2);
    }

    /**
     * Keeps the pattern text and turns the Java flag bits into a BSON options string through
     * RegexFlags.
     */
    public static BsonRegularExpression toBsonRegex(Pattern pattern)
    {
        if (pattern == null)
        {
            return null;
        }
        return new BsonRegularExpression(pattern.pattern(), RegexFlags.toOptionsString(pattern.flags()));
    }

    // arg can be a Document, Number, List or a String
    public static String getStageString(Document match, String stage)
    {
        if (match == null || match.get(stage) == null)
        {
            return null;
        }
        Object arg = match.get(stage);
        String result;
        // A Document is written as strict JSON. Numbers, lists and strings use toString, so
        // {$limit: 5} gives "5". Any other value type throws IllegalStateException; a missing or
        // null stage gives null, as checked above.
        if (arg instanceof Document)
        {
            result = DocumentUtils.toStrictJson((Document)arg);
        }
        else if (arg instanceof Number || arg instanceof List || arg instanceof String)
        {
            result = arg.toString();
        }
        else
        {
            throw new IllegalStateException("Illegal stage value");
        }
        return result;
    }
}
