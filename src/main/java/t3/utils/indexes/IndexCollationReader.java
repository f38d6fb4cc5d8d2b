package t3.utils.indexes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.SWT;

import com.mongodb.client.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.IndexOptions;

import mongo.utils.CollationException;
import mongo.utils.DocumentUtils;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;

/**
 * An index as the index editor edits it and as it is read from the server: its keys in order,
 * text weights and options.
 */
public class IndexCollationReader {

    private String name;
    private final List<DocumentValue> fields = new ArrayList<>();
    private final List<DocumentValue> weights = new ArrayList<>();
    private final Document options = new Document();
    /**
     * The 2d options are kept as typed text. Null or blank means the server default.
     */
    private String bits;
    private String min;
    private String max;

    /** An empty index definition. */
    public IndexCollationReader() {
    }

    /** The index of that name as the server lists it; an empty definition when there is none. */
    public static IndexCollationReader read(MongoClient client, String database, String collection, String indexName) {
        IndexCollationReader reader = new IndexCollationReader();
        Document index = findIndex(client, database, collection, indexName);
        if (index != null) {
            reader.load(index);
        }
        return reader;
    }

    /** The listIndexes document of the index of that name, or null. */
    public static Document findIndex(MongoClient client, String database, String collection, String indexName) {
        // Matches the name exactly against every index of the collection. An unknown name gives
        // null.
        for (Document index : client.getDatabase(database).getCollection(collection).listIndexes()) {
            if (indexName.equals(index.getString("name"))) {
                return index;
            }
        }
        return null;
    }

    /** Takes keys, weights and options from an index document of listIndexes. */
    public void load(Document index) {
        // Loading replaces everything read before.
        fields.clear();
        weights.clear();
        options.clear();
        name = index.getString("name");
        Document key = index.get("key", Document.class);
        Document weightDoc = index.get("weights", Document.class);
        // A text index lists its fields as _fts keys. These are skipped here and rebuilt from the
        // weights below.
        key.forEach((path, value) -> {
            if (path.startsWith("_fts")) {
                return;
            }
            addField(path, value);
        });
        if (weightDoc != null) {
            // Only one text key is added for all weighted fields, named after the first weight.
            // toKeys expands it back into one key per weight.
            boolean textAdded = false;
            for (Map.Entry<String, Object> weight : weightDoc.entrySet()) {
                // Weights are read as whole numbers. A fractional weight is cut down, so 2.5
                // becomes 2.
                addWeight(weight.getKey()).setNumericValue(((Number) weight.getValue()).intValue());
                if (!textAdded) {
                    addField("$**".equals(weight.getKey()) ? "$**" : weight.getKey(), "text");
                    textAdded = true;
                }
            }
        }
        index.forEach((option, value) -> {
            // Every entry not in this list counts as an option. v and ns are dropped, and the
            // others are held in their own fields.
            if (!List.of("v", "key", "name", "ns", "weights", "bits", "min", "max").contains(option)) {
                options.put(option, value);
            }
        });
        // The values are kept as text for the editor, so 26 gives "26" and -180.0 gives "-180.0".
        bits = index.containsKey("bits") ? String.valueOf(index.get("bits")) : null;
        min = index.containsKey("min") ? String.valueOf(index.get("min")) : null;
        max = index.containsKey("max") ? String.valueOf(index.get("max")) : null;
    }

    /** The index's collation, or null when it has none. */
    public Collation readCollation() throws CollationException {
        Document collation = options.get("collation", Document.class);
        return collation == null ? null : DocumentUtils.toCollation(collation);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // ----- keys

    public List<DocumentValue> getFields() {
        return fields;
    }

    /** Appends a key; "ascending"/"descending" are stored as 1/-1. */
    public DocumentValue addField(String path, Object type) {
        // ascending becomes 1 and descending becomes -1. Any other type, such as text, 2d or
        // hashed, is stored as given.
        Object value = "ascending".equals(type) ? 1 : "descending".equals(type) ? -1 : type;
        DocumentValue field = new DocumentValue(path, FieldType.of(value), value);
        fields.add(field);
        return field;
    }

    public void setKeyType(DocumentValue field, Object type) {
        field.setValue("ascending".equals(type) ? 1 : "descending".equals(type) ? -1 : type);
    }

    public boolean containsField(String path) {
        return fields.stream().anyMatch(f -> f.getName().equals(path));
    }

    public void removeField(String path) {
        fields.removeIf(f -> f.getName().equals(path));
    }

    /** Moves the field at the index to just before or, with after, just after the target. */
    public void moveField(DocumentValue target, int index, boolean after) {
        // The field is removed first, so the target is looked up in the shortened list. A target
        // no longer present, including the moved field itself, puts the field at the end.
        DocumentValue moved = fields.remove(index);
        int position = fields.indexOf(target);
        fields.add(position < 0 ? fields.size() : after ? position + 1 : position, moved);
    }

    /** Moves a field one place up ({@link SWT#UP}) or down ({@link SWT#DOWN}). */
    public void addFlag(DocumentValue field, int direction) {
        // The field swaps with its neighbour. A field at either end, or not in the list, stays
        // where it is.
        int index = fields.indexOf(field);
        int target = direction == SWT.UP ? index - 1 : index + 1;
        if (index >= 0 && target >= 0 && target < fields.size()) {
            fields.set(index, fields.get(target));
            fields.set(target, field);
        }
    }

    // ----- text weights

    public List<DocumentValue> getWeights() {
        return weights;
    }

    public boolean containsWeight(String path) {
        return weights.stream().anyMatch(w -> w.getName().equals(path));
    }

    /** Adds a text-weighted field with weight 1. */
    public DocumentValue addWeight(String path) {
        // A weight starts at 1. load then sets the value read from the server.
        DocumentValue weight = new DocumentValue(path, FieldType.NUMBER_INT, 1);
        weights.add(weight);
        return weight;
    }

    public void removeWeight(DocumentValue weight) {
        weights.remove(weight);
    }

    // ----- options

    public Document getOptions() {
        return options;
    }

    private void setOption(String option, Object value) {
        // A null value removes the option so the server default applies.
        if (value == null) {
            options.remove(option);
        } else {
            options.put(option, value);
        }
    }

    /** The 2dsphere index version (1 to 3), or null for the server default. */
    public void setFirstFlag(Integer version) {
        setOption("2dsphereIndexVersion", version);
    }

    /** The text index version (1 to 3), or null for the server default. */
    public void setSecondFlag(Integer version) {
        setOption("textIndexVersion", version);
    }

    /** The default language of a text index, or null for the server default. */
    public void setType(String language) {
        setOption("default_language", language);
    }

    public void setGeoOptions(String bits, String min, String max) {
        this.bits = bits;
        this.min = min;
        this.max = max;
    }

    public String getBits() {
        return bits;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    /** Checks the 2d options: bits 1 to 32, min below max; blank means the default. */
    public void validateGeoOptions() {
        if (bits != null && !bits.isBlank()) {
            // Text that is not a whole number throws NumberFormatException, which is itself an
            // IllegalArgumentException like the range errors.
            int value = Integer.parseInt(bits.trim());
            if (value < 1 || value > 32) {
                throw new IllegalArgumentException("bits must lie between 1 and 32");
            }
        }
        // min and max are compared only when both are given. Equal values are refused.
        if (min != null && !min.isBlank() && max != null && !max.isBlank()
                && Double.parseDouble(min.trim()) >= Double.parseDouble(max.trim())) {
            throw new IllegalArgumentException("min must be less than max");
        }
    }

    // ----- output

    /** The keys as createIndex takes them; a text key becomes the text fields with their weights. */
    public Document toKeys() {
        Document keys = new Document();
        for (DocumentValue field : fields) {
            // A text key stands for all weighted fields. For example, weights title and body give
            // title: "text", body: "text" in weight order. With no weights the key is kept as it
            // is.
            if ("text".equals(field.getValue()) && !weights.isEmpty()) {
                weights.forEach(w -> keys.put(w.getName(), "text"));
            } else {
                keys.put(field.getName(), field.getValue());
            }
        }
        return keys;
    }

    /** The options as createIndex takes them, with the name, weights and 2d options. */
    public Document toOptionsDocument() {
        Document doc = new Document();
        // A blank name is left out, so the server derives one from the keys.
        if (name != null && !name.isBlank()) {
            doc.put("name", name);
        }
        // Options are added after the name, so an option called name would replace it.
        doc.putAll(options);
        if (!weights.isEmpty()) {
            Document weightDoc = new Document();
            weights.forEach(w -> weightDoc.put(w.getName(), w.getValue()));
            doc.put("weights", weightDoc);
        }
        // Blank 2d options are left out. Any other text is parsed here and throws as in
        // validateGeoOptions when it does not parse.
        if (bits != null && !bits.isBlank()) {
            doc.put("bits", Integer.parseInt(bits.trim()));
        }
        if (min != null && !min.isBlank()) {
            doc.put("min", Double.parseDouble(min.trim()));
        }
        if (max != null && !max.isBlank()) {
            doc.put("max", Double.parseDouble(max.trim()));
        }
        return doc;
    }

    /** The driver options of {@link #toOptionsDocument()}. */
    public IndexOptions toOptions() throws CollationException {
        Document doc = toOptionsDocument();
        IndexOptions result = new IndexOptions();
        // Absent options fall back: unique and sparse to false, the others to null.
        result.name(doc.getString("name"));
        result.unique(doc.getBoolean("unique", false));
        result.sparse(doc.getBoolean("sparse", false));
        if (doc.get("expireAfterSeconds") != null) {
            // The expiry is taken as whole seconds, whatever number type holds it.
            result.expireAfter(((Number) doc.get("expireAfterSeconds")).longValue(), TimeUnit.SECONDS);
        }
        result.partialFilterExpression(doc.get("partialFilterExpression", Document.class));
        result.weights(doc.get("weights", Document.class));
        result.defaultLanguage(doc.getString("default_language"));
        // The casts require Integer versions and bits and Double min and max. toOptionsDocument
        // parses bits, min and max into those types.
        result.textVersion((Integer) doc.get("textIndexVersion"));
        result.sphereVersion((Integer) doc.get("2dsphereIndexVersion"));
        result.bits((Integer) doc.get("bits"));
        result.min((Double) doc.get("min"));
        result.max((Double) doc.get("max"));
        if (doc.get("collation") != null) {
            result.collation(DocumentUtils.toCollation(doc.get("collation", Document.class)));
        }
        return result;
    }
}
