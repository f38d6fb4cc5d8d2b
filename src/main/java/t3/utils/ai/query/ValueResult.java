/*
 * Holds either a converted value or the ExportFailure of its conversion, never both. The factories
 * set one and leave the other null. The failure is raised only when toValue is called, that is,
 * when the enclosing document is built.
 */
package t3.utils.ai.query;

import t3.utils.export.failure.ExportFailure;

/**
 * A converted column value, or the failure of its conversion.
 */
final class ValueResult implements FieldValue {
    private final Object value;
    private final ExportFailure failure;

    private ValueResult(Object value, ExportFailure failure) {
        this.value = value;
        this.failure = failure;
    }

    static ValueResult of(Object value) {
        return new ValueResult(value, null);
    }

    static ValueResult failed(ExportFailure failure) {
        return new ValueResult(null, failure);
    }

    @Override
    public Object toValue() throws ExportFailure {
        if (failure != null) {
            // The stored failure is rethrown here, so a failed column fails the document that
            // contains it.
            throw failure;
        }
        return value;
    }
}
