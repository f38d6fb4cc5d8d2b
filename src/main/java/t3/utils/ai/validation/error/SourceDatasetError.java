/*
 * Reports a column node whose source dataset is not in scope or whose column name is blank; as a
 * DatasetReference it counts for ErrorChecker's named-dataset checks.
 */
package t3.utils.ai.validation.error;

import t3.utils.dataset.ColumnNode;
import t3.utils.ai.validation.Severity;
import t3.utils.ai.validation.ValidationError;

public class SourceDatasetError extends ValidationError implements DatasetReference {

    private final String datasetName;

    public SourceDatasetError(ColumnNode node) {
        super(node, Severity.ERROR, String.format("Unable to resolve source dataset '%s' of column '%s'",
                node.getColumn().getDatasetName(), node.getColumnName()));
        this.datasetName = node.getColumn().getDatasetName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
