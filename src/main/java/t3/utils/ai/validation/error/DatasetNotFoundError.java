/*
 * Reports a dataset name that is not in scope where a DatasetContext needs it, recorded against
 * that context; the kept name lets ErrorChecker.hasDatasetError match it.
 */
package t3.utils.ai.validation.error;

import t3.utils.dataset.DatasetContext;
import t3.utils.ai.validation.Severity;
import t3.utils.ai.validation.ValidationError;

public class DatasetNotFoundError extends ValidationError implements DatasetReference {

    private final String datasetName;

    public DatasetNotFoundError(DatasetContext source, String datasetName) {
        super(source, Severity.ERROR, String.format("Unable to resolve dataset '%s' in context", datasetName));
        this.datasetName = datasetName;
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }

}
