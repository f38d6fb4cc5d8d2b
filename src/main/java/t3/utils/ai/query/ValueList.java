/*
 * Holds the elements of one array field as FieldValues, kept in the order add was called, and
 * converts them into a list of BSON values on demand.
 */
package t3.utils.ai.query;

import java.util.ArrayList;
import java.util.List;

import t3.utils.export.failure.ExportFailure;

/**
 * The elements of an array field, in load order.
 */
final class ValueList implements FieldValue {
    private final List<FieldValue> values = new ArrayList<>();

    void add(FieldValue value) {
        values.add(value);
    }

    int size() {
        return values.size();
    }

    @Override
    public Object toValue() throws ExportFailure {
        // Elements are converted in order. The first element that fails throws its ExportFailure,
        // and no list is returned.
        List<Object> list = new ArrayList<>();
        for (FieldValue value : values) {
            list.add(value.toValue());
        }
        return list;
    }
}
