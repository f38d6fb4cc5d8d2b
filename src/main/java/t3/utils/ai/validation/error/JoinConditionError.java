/*
 * Reports join conditions that do not resolve for one JoinDefinition. The error is recorded
 * against the definition, not the context, and it keeps the joined dataset's name for
 * JoinReference lookups.
 */
package t3.utils.ai.validation.error;

import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.JoinDefinition;
import t3.utils.ai.validation.Severity;
import t3.utils.ai.validation.ValidationError;

public class JoinConditionError  extends ValidationError implements JoinReference {

    String joinedDataset;

    public JoinConditionError(DatasetContext context, JoinDefinition definition) {
        super(definition, Severity.ERROR, String.format("Unable to resolve join conditions for '%s' and '%s'",
                definition.getParentName(), definition.getDataset().getName()));
        this.joinedDataset = definition.getDataset().getName();
    }

    public String getJoinedDatasetName() {
        return joinedDataset;
    }

}
