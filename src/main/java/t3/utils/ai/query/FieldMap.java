package t3.utils.ai.query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.export.failure.ExportFailure;

/**
 * The fields of one object; they come out in the order of the mapping, and fields without a
 * value are left out.
 */
final class FieldMap implements FieldValue {
    private final List<String> names;
    /**
     * Values may be added in any order; only names fixes the output order.
     */
    private final Map<String, FieldValue> values = new HashMap<>();

    FieldMap(List<String> names) {
        this.names = names;
    }

    void add(String name, FieldValue value) {
        // A second add under the same name replaces the first.
        values.put(name, value);
    }

    @Override
    public Object toValue() throws ExportFailure {
        Document document = new Document();
        for (String name : names) {
            // A name with no added value is skipped, and a value added under a name that is not in
            // names is never written.
            if (values.containsKey(name)) {
                document.append(name, values.get(name).toValue());
            }
        }
        return document;
    }
}
