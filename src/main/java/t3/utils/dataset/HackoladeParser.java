/*
 * Turns a Hackolade JSON model into one HackoladeEntity per collection. parse reads the model with
 * the BSON parser and lists the provider's SQL tables once. For each collection it picks the table
 * whose name matches ignoring case, or else an EmptyDataset named after the collection.
 * addProperties then walks the properties recursively into the tree's root list: object and
 * document properties become nested ContentLists, and the rest become ColumnNodes typed by
 * fieldType. Every entity carries the model's name, not the collection's.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bson.Document;

import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.document.FieldType;

/**
 * Reads a Hackolade JSON model of MongoDB collections into migration units: each collection
 * reads the SQL table of the same name (a placeholder when there is none), and each property
 * reads the column of the same name; object properties become nested objects.
 */
public final class HackoladeParser {

    private HackoladeParser() {
    }

    /**
     * Throws DatasetParseException when the text is not parseable JSON or lacks a collections
     * list; an empty collections list yields an empty result.
     */
    public static List<HackoladeEntity> parse(String json, MetadataProvider provider) throws DatasetParseException {
        Document model;
        try {
            model = Document.parse(json);
        } catch (RuntimeException e) {
            // BSON parse errors are runtime exceptions, so they are wrapped here to leave the
            // caller one checked failure type.
            throw new DatasetParseException("The file is no Hackolade JSON model: " + e.getMessage(), e);
        }
        List<Document> collections = model.getList("collections", Document.class);
        if (collections == null) {
            throw new DatasetParseException("The model has no collections", null);
        }
        String database = model.getString("modelName");
        // Read once before the loop, so every collection is matched against the same table list.
        List<TableRef> tables = SqlUtils.listTables(provider);
        List<HackoladeEntity> entities = new ArrayList<>();
        for (Document collection : collections) {
            String name = collection.getString("collectionName");
            // Catalog and schema play no part in the match, e.g. collection Orders matches table
            // ORDERS; with the same table name in two schemas, the list order decides.
            TableRef table = tables.stream().filter(t -> t.getTableName().equalsIgnoreCase(name)).findFirst().orElse(null);
            Dataset dataset = table == null ? new EmptyDataset(name) : new TableDataset(table.getCatalog(), table.getSchema(), table.getTableName());
            DataTree tree = new DataTree(dataset);
            // Columns refer to the dataset by name, which is the table name for a matched table
            // and the collection name for a placeholder.
            addProperties(tree.getContentList(), dataset.getName(), collection.get("properties", Document.class));
            // The collection name reaches the unit only through the tree's dataset; the entity's
            // name is the model name for all collections.
            entities.add(new HackoladeEntity(database, collection.getString("description"), tree));
        }
        return entities;
    }

    /**
     * Adds one node per property in the key order of the properties document; null properties add
     * nothing.
     */
    private static void addProperties(ContentList target, String dataset, Document properties) {
        if (properties == null) {
            return;
        }
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            Document schema = (Document) property.getValue();
            // A property without a type counts as a string; lowercasing makes ObjectId and
            // objectid map alike.
            String type = schema.getString("type") == null ? "string" : schema.getString("type").toLowerCase(Locale.ROOT);
            // Nested objects recurse with the same dataset name, so their leaves read columns of
            // the same table, e.g. address.city reads column city.
            if (type.equals("object") || type.equals("document")) {
                ContentList object = new ContentList();
                addProperties(object, dataset, schema.get("properties", Document.class));
                target.add(property.getKey(), object);
            } else {
                target.add(property.getKey(), new ColumnNode(new Column(dataset, property.getKey()), fieldType(type)));
            }
        }
    }

    /**
     * Any type not listed, string included, maps to STRING.
     */
    private static FieldType fieldType(String type) {
        switch (type) {
            case "number":
            case "double":
                return FieldType.NUMBER;
            case "integer":
            case "int32":
                return FieldType.NUMBER_INT;
            case "long":
            case "int64":
                return FieldType.NUMBER_LONG;
            case "decimal128":
                return FieldType.NUMBER_DECIMAL;
            case "boolean":
                return FieldType.BOOLEAN;
            case "date":
                return FieldType.DATE;
            case "timestamp":
                return FieldType.TIMESTAMP;
            case "objectid":
                return FieldType.OBJECT_ID;
            case "binary":
                return FieldType.BINARY;
            case "array":
                return FieldType.ARRAY;
            default:
                return FieldType.STRING;
        }
    }
}
