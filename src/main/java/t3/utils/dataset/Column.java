/*
 * Names one column by dataset name and column name. Two instances with the same pair are equal and
 * hash alike, with nulls compared safely.
 */
package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A column of a dataset, named by the dataset's name within the mapping.
 */
public final class Column {
    private final String datasetName;
    private final String columnName;

    public Column(String datasetName, String columnName) {
        this.datasetName = datasetName;
        this.columnName = columnName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * The keys "dataset" and "column" are the ones fromMap reads back, so the two methods must
     * change together.
     */
    Map toMap() {
        Map map = new HashMap();
        map.put("dataset", datasetName);
        map.put("column", columnName);
        return map;
    }

    static Column fromMap(Map map) {
        return new Column((String) map.get("dataset"), (String) map.get("column"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Column && Objects.equals(datasetName, ((Column) o).datasetName)
                && Objects.equals(columnName, ((Column) o).columnName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(datasetName, columnName);
    }
}
