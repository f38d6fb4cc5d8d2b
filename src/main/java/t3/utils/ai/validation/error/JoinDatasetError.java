/*
 * Reports that a DatasetContext's own join to its parent dataset did not resolve; it is recorded
 * against the context, so ErrorChecker.hasJoinDatasetError finds it by that node.
 */
package t3.utils.ai.validation.error;

import t3.utils.dataset.DatasetContext;
import t3.utils.ai.validation.Severity;
import t3.utils.ai.validation.ValidationError;

public class JoinDatasetError extends ValidationError implements JoinReference {

    String joinedDataset;

    public JoinDatasetError(DatasetContext context) {
        super(context, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'",
                context.getParentName(), context.getDataset().getName()));
        this.joinedDataset = context.getDataset().getName();
    }

    @Override
    public String getJoinedDatasetName() {
        return joinedDataset;
    }

}
