/*
 * Lists the columns of either a dataset or a table reference.
 */
package t3.utils.dataset;

import java.util.List;

import t3.sqlnosql.TableRef;

public interface DatasetColumns {
    List listColumns(Dataset dataset);

    List listColumns(TableRef tableRef);
}
