/*
 * Dataset defined by a SQL query string rather than a table. It serializes to a Map tagged with
 * the custom-query type, so that Dataset.fromMap routes it back to fromMap here; equality and
 * hashing use both the name and the query.
 */
package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CustomQueryDataset extends Dataset {
    private String query;

    public CustomQueryDataset(String name, String query) {
        super(name);
        this.query = query;
    }

    public String getQuery() {
        return this.query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    Map toMap() {
        Map map = new HashMap();
        // The tag must equal the string Dataset.fromMap switches on for custom queries, or the map
        // would not deserialize into this class.
        map.put("DATASET_TYPE", "CUSTOM_SQL_QUERY");
        map.put("name", this.getName());
        map.put("query", this.query);
        return map;
    }

    static CustomQueryDataset fromMap(Map map) {
        return new CustomQueryDataset((String)map.get("name"), (String)map.get("query"));
    }

    /**
     * Comparing getClass means a subclass instance is never equal to this one. Two datasets with
     * the same name but different queries are unequal, and hashCode uses the same two fields, so
     * equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            CustomQueryDataset that = (CustomQueryDataset)o;
            return (new EqualsBuilder()).append(this.getName(), that.getName()).append(this.getQuery(), that.getQuery()).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (new HashCodeBuilder(17, 37)).append(this.getName()).append(this.getQuery()).toHashCode();
    }

}
