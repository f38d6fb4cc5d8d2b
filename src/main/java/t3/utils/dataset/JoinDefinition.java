/*
 * Describes one dataset joined under a parent dataset, identified by the parent's name, together
 * with the conditions of the join. It serializes to a Map that nests the dataset's map and one map
 * per condition, and fromMap rebuilds it through Dataset.fromMap and JoinCondition.fromMap.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class JoinDefinition {

    /**
     * Package-visible, unlike the other two fields, so code in this package can read or replace it
     * directly.
     */
    Dataset dataset;
    private String parentName;
    private List joinConditions;

    /**
     * The constructor keeps the caller's list itself, whereas setJoinConditions stores a new
     * ArrayList copy that later changes to the argument do not reach.
     */
    public JoinDefinition(Dataset dataset, String parentName, List joinConditions) {
        this.dataset = dataset;
        this.parentName = parentName;
        this.joinConditions = joinConditions;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public String getParentName() {
        return parentName;
    }

    public List getJoinConditions() {
        return joinConditions;
    }

    public void setDataset(Dataset dataset) {
        this.dataset = dataset;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setJoinConditions(List joinConditions) {
        this.joinConditions = new ArrayList<>(joinConditions);
    }

    final Map toMap() {
        Map map = new HashMap<>();
        map.put("dataset", this.dataset.toMap());
        map.put("parentDatasetName", this.parentName);
        // The keys "dataset", "parentDatasetName" and "joinConditions" must match those read in
        // fromMap, and conditions are written in list order.
        map.put("joinConditions", (List)((List<JoinCondition>)this.joinConditions).stream().map(JoinCondition::toMap).collect(Collectors.toList()));
        return map;
    }

    static JoinDefinition fromMap(Map map) {
        Dataset dataset = Dataset.fromMap((Map)map.get("dataset"));
        String parentName = (String)map.get("parentDatasetName");
        // A map without "joinConditions" makes stream() fail with NullPointerException.
        List joins = (List)((List<Map>)map.get("joinConditions")).stream().map(JoinCondition::fromMap).collect(Collectors.toList());
        return new JoinDefinition(dataset, parentName, joins);
    }

    /**
     * Equality depends on the dataset's own equals and on the join conditions being in the same
     * order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            t3.utils.dataset.JoinDefinition that = (JoinDefinition)o;
            return (new EqualsBuilder()).append(this.dataset, that.dataset).append(this.parentName, that.parentName).append(this.joinConditions, that.joinConditions).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (new HashCodeBuilder(17, 37)).append(this.dataset).append(this.parentName).append(this.joinConditions).toHashCode();
    }
}
