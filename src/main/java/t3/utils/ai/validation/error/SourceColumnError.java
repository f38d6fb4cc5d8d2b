/*
 * Reports a column missing from its resolved dataset, or unreadable metadata; it is not a
 * DatasetReference, so name lookups skip it.
 */
package t3.utils.ai.validation.error;

import t3.utils.dataset.ColumnNode;
import t3.utils.ai.validation.Severity;
import t3.utils.ai.validation.ValidationError;

public class SourceColumnError extends ValidationError {

    public SourceColumnError(ColumnNode node) {
        super(node, Severity.ERROR, String.format("Unable to resolve source column '%s' in dataset '%s'",
                node.getColumn().getColumnName(), node.getColumn().getDatasetName()));
    }
}
