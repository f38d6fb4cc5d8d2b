/*
 * Answers questions about one node from a finished validation pass by filtering the errors
 * recorded against that source object by their marker interface. The recorded source differs by
 * error type: JoinDatasetError and DatasetNotFoundError record the DatasetContext,
 * JoinConditionError records the JoinDefinition, and TableReadError records the TableDataset
 * itself.
 */
package t3.utils.ai.validation;

import java.util.List;

import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.JoinDefinition;
import t3.utils.ai.validation.error.DatasetReference;
import t3.utils.ai.validation.error.JoinReference;
import t3.utils.ai.validation.error.TableReadError;

public class ErrorChecker extends ErrorCollection {

    public ErrorChecker(List<ValidationError> errors) {
        super(errors);
    }

    /**
     * Only DatasetReference errors whose recorded name equals datasetName exactly count, and other
     * error types on the same node are ignored.
     */
    public boolean hasDatasetError(Object node, String datasetName) {
        return errorsForSource(node).stream()
                .filter(v -> v instanceof DatasetReference)
                .anyMatch(v -> ((DatasetReference)v).getDatasetName().equals(datasetName));
    }

    public boolean hasNamedDatasetError(Object node) {
        return errorsForSource(node).stream().anyMatch(v -> v instanceof DatasetReference);
    }

    public boolean hasTableReadError(Dataset datasetNode) {
        return errorsForSource(datasetNode).stream().anyMatch(v -> v instanceof TableReadError);
    }

    public boolean hasJoinDatasetError(DatasetContext node) {
        return errorsForSource(node).stream().anyMatch(v -> v instanceof JoinReference);
    }

    public boolean hasJoinConditionError(JoinDefinition joinDefinition) {
        return errorsForSource(joinDefinition).stream().anyMatch(v -> v instanceof JoinReference);
    }

}
