/*
 * Describes what a container reads: its dataset, the name of the parent dataset it joins, the
 * conditions of that join and the further joins made for each row. The lists passed in are copied,
 * but the getters hand out those copies directly, so callers such as DataTree.renameDataset edit
 * them in place.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The rows a container reads: its dataset, how it joins the enclosing (parent) dataset, and the
 * datasets joined to each of its rows.
 */
public final class DatasetContext {
    private Dataset dataset;
    private String parentName;
    private List<JoinCondition> joinConditions;
    private final List<JoinDefinition> joins;

    public DatasetContext(Dataset dataset, String parentName, List<JoinCondition> joinConditions, List<JoinDefinition> joins) {
        this.dataset = dataset;
        this.parentName = parentName;
        // The lists are copied, so later changes to the caller's lists do not reach this context.
        this.joinConditions = new ArrayList<>(joinConditions);
        this.joins = new ArrayList<>(joins);
    }

    /** A root context: no parent and no joins yet. */
    public DatasetContext(Dataset dataset) {
        this(dataset, null, new ArrayList<>(), new ArrayList<>());
    }

    public Dataset getDataset() {
        return dataset;
    }

    public void setDataset(Dataset dataset) {
        this.dataset = dataset;
    }

    /** The name of the enclosing dataset; null for a root. */
    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public List<JoinCondition> getJoinConditions() {
        return joinConditions;
    }

    /**
     * Stores a copy of the given list, so null is not accepted: copying it throws.
     */
    public void setJoinConditions(List<JoinCondition> joinConditions) {
        this.joinConditions = new ArrayList<>(joinConditions);
    }

    public List<JoinDefinition> getJoins() {
        return joins;
    }

    Map toMap() {
        Map map = new HashMap();
        // The dataset's map is written unconditionally, so the dataset must be set. A null parent
        // name, as on a root, is written as null.
        map.put("dataset", dataset.toMap());
        map.put("parentDatasetName", parentName);
        map.put("joinConditions", joinConditions.stream().map(JoinCondition::toMap).collect(Collectors.toList()));
        map.put("joins", joins.stream().map(JoinDefinition::toMap).collect(Collectors.toList()));
        return map;
    }

    static DatasetContext fromMap(Map map) {
        // Both "joinConditions" and "joins" must be present as lists, even if empty; otherwise the
        // stream calls throw NullPointerException.
        return new DatasetContext(Dataset.fromMap((Map) map.get("dataset")), (String) map.get("parentDatasetName"),
                ((List<Map>) map.get("joinConditions")).stream().map(JoinCondition::fromMap).collect(Collectors.toList()),
                ((List<Map>) map.get("joins")).stream().map(JoinDefinition::fromMap).collect(Collectors.toList()));
    }
}
