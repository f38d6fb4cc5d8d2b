/*
 * Abstract base for named datasets that round-trip through plain Maps. Each subclass writes its
 * own map in toMap, and the static fromMap reads the "DATASET_TYPE" key to pick the matching
 * subclass factory.
 */
package t3.utils.dataset;

import java.util.Map;

public abstract class Dataset {
    static final String TYPE_KEY = "DATASET_TYPE";
    static final String FULL_TABLE_TYPE = "FULL_TABLE";
    static final String CUSTOM_QUERY_TYPE = "CUSTOM_SQL_QUERY";
    static final String NO_DATA_TYPE = "NO_DATA_DATASET";
    private String name;

    public Dataset(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    abstract Map toMap();

    static Dataset fromMap(Map map) {
        String datasetType = (String)map.get("DATASET_TYPE");
        // A map with no type key is read as a table dataset, and a type the switch does not know
        // throws UnsupportedOperationException.
        if (datasetType == null) {
            return TableDataset.fromMap(map);
        }
        switch (datasetType) {
            case "FULL_TABLE":
                return TableDataset.fromMap(map);
            case "CUSTOM_SQL_QUERY":
                return CustomQueryDataset.fromMap(map);
            case "NO_DATA_DATASET":
                return EmptyDataset.fromMap(map);
            default:
                throw new UnsupportedOperationException();
        }
    }

}
