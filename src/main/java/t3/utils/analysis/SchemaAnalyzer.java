package t3.utils.analysis;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import t3.utils.document.Document;
import t3.utils.document.DocumentSchema;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.ExportChildren;
import t3.utils.sqlexport.model.ExportNode;

/**
 * Collects the fields of documents into a schema.
 */
public final class SchemaAnalyzer {

    /**
     * Order matters: wider keeps the known type only when the found type comes earlier in this
     * list.
     */
    private static final List<FieldType> NUMBERS = Arrays.asList(FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER, FieldType.NUMBER_DECIMAL);

    private SchemaAnalyzer() {
    }

    /**
     * Adds the fields of the document that the schema does not hold yet. With arrays, the fields
     * of documents inside arrays are added under the array's field.
     */
    public static void analyze(DocumentSchema schema, Document document, boolean includeArrays) {
        merge(schema, document.toBson(), includeArrays);
    }

    private static void merge(DocumentValue parent, Map<String, Object> values, boolean includeArrays) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            DocumentValue field = parent.get(e.getKey());
            // The type seen first is used for a new field, even when that value is null.
            if (field == null) {
                field = new DocumentValue(e.getKey(), FieldType.of(e.getValue()));
                parent.add(field);
            } else if (e.getValue() != null) {
                field.setType(wider(field.getType(), FieldType.of(e.getValue())));
            }
            // Nested documents are merged into the field's children even when arrays are not
            // followed.
            if (e.getValue() instanceof Map) {
                merge(field, (Map<String, Object>) e.getValue(), includeArrays);
            } else if (includeArrays && e.getValue() instanceof List) {
                for (Object item : (List<?>) e.getValue()) {
                    if (item instanceof Map) {
                        // true is passed on, so arrays inside array elements are followed as well;
                        // elements that are not documents are skipped.
                        merge(field, (Map<String, Object>) item, true);
                    }
                }
            }
        }
    }

    /** Numbers widen (Int32, Int64, Double, Decimal128), so a column takes every value; otherwise the later type counts. */
    private static FieldType wider(FieldType known, FieldType found) {
        // Example: known NUMBER_LONG and found NUMBER_INT stays NUMBER_LONG; known NUMBER_INT and
        // found STRING becomes STRING.
        return NUMBERS.contains(found) && NUMBERS.indexOf(found) < NUMBERS.indexOf(known) ? known : found;
    }

    /** The field tree of the documents, under a root named after the collection. */
    public static ContainerNode analyze(String name, List<Document> documents) {
        DocumentSchema schema = new DocumentSchema();
        // Arrays are always followed when building the tree.
        documents.forEach(d -> analyze(schema, d, true));
        ExportNode root = new ExportNode(null, name, new ExportChildren());
        schema.getChildren().forEach(field -> ExportNode.createNode(root, field, true));
        return root;
    }
}
