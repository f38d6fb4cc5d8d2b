/*
 * Reports a table-backed dataset whose column metadata could not be fetched. The message names
 * both the underlying table and the dataset, and the dataset name serves DatasetReference lookups.
 */
package t3.utils.ai.validation.error;

import t3.utils.dataset.TableDataset;
import t3.utils.ai.validation.Severity;
import t3.utils.ai.validation.ValidationError;

public class TableReadError extends ValidationError implements DatasetReference {

    private final String datasetName;

    public TableReadError(TableDataset tableDataset) {
        super(tableDataset, Severity.ERROR, String.format("Unable to read data from table '%s' referenced by dataset '%s'" ,
                tableDataset.getTableRef().getTableName(), tableDataset.getName()));

        this.datasetName = tableDataset.getName();
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }

}
