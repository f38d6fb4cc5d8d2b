/*
 * Reports an attempt to read data from an EmptyDataset placeholder. The placeholder itself is the
 * error's source, and its name is kept for DatasetReference lookups.
 */
package t3.utils.ai.validation.error;

import t3.utils.dataset.EmptyDataset;
import t3.utils.ai.validation.Severity;
import t3.utils.ai.validation.ValidationError;

public class PlaceholderReadError extends ValidationError implements DatasetReference {

    private final String datasetName;

    public PlaceholderReadError(EmptyDataset tableDataset) {
        super(tableDataset, Severity.ERROR, String.format("Unable to read data from a dataset placeholder '%s'" ,
                tableDataset.getName()));
        this.datasetName = tableDataset.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }
}
