/*
 * Wraps the root container of a mapping and answers questions that need the whole tree.
 * getAllNodes walks the tree depth-first into one flat list of nodes and datasets.
 * getFieldsByName, getDatasetNames and renameDataset each scan that list and pick items by type.
 * toMap and fromMap delegate to the root node.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

/**
 * How the documents of one migration unit are built: a root dataset whose rows become documents,
 * with the fields of each document in the root's content.
 */
public final class DataTree {
    private final RootNode root;

    public DataTree(Dataset rootDataset) {
        this(new RootNode(new DatasetContext(rootDataset)));
        // A new tree starts with an empty object as its document content.
        root.setContent(new ContentList());
    }

    /**
     * Used by fromMap, where the root's content comes from the map instead of a fresh empty
     * object.
     */
    private DataTree(RootNode root) {
        this.root = root;
    }

    public RootNode getRoot() {
        return root;
    }

    public Dataset getDataset() {
        return root.getContext().getDataset();
    }

    public ContentList getContentList() {
        return root.getContentNode();
    }

    /** Every node of the tree, and every dataset of its contexts and joins, parents first. */
    public List<Object> getAllNodes() {
        List<Object> all = new ArrayList<>();
        collect(root, all);
        return all;
    }

    /**
     * Works pre-order: a container is followed by its own dataset, the datasets of its joins and
     * then its content, and object entries follow in field order. Node and Dataset items are mixed
     * in the list, so callers filter by type.
     */
    private static void collect(Node node, List<Object> all) {
        if (node == null) {
            return;
        }
        all.add(node);
        if (node instanceof ContainerNode) {
            DatasetContext context = ((ContainerNode) node).getContext();
            all.add(context.getDataset());
            context.getJoins().forEach(join -> all.add(join.getDataset()));
            collect(((ContainerNode) node).getContent(), all);
        } else if (node instanceof ContentList) {
            ((ContentList) node).getEntries().forEach(entry -> collect((Node) entry.getValue(), all));
        }
    }

    /**
     * The columns each dataset must deliver, by dataset name: the mapped columns and the columns
     * its joins compare.
     */
    public Map<String, Set<String>> getFieldsByName() {
        Map<String, Set<String>> fields = new LinkedHashMap<>();
        for (Object item : getAllNodes()) {
            if (item instanceof ColumnNode) {
                Column column = ((ColumnNode) item).getColumn();
                add(fields, column.getDatasetName(), column.getColumnName());
            } else if (item instanceof ContainerNode) {
                DatasetContext context = ((ContainerNode) item).getContext();
                addJoin(fields, context.getParentName(), context.getDataset().getName(), context.getJoinConditions());
                for (JoinDefinition join : context.getJoins()) {
                    addJoin(fields, join.getParentName(), join.getDataset().getName(), join.getJoinConditions());
                }
            }
        }
        return fields;
    }

    /**
     * Each condition needs its alias column from the parent and its column from the joined
     * dataset. Example: joining "orders" to parent "customers" with alias "id" and column
     * "customer_id" adds "id" under customers and "customer_id" under orders.
     */
    private static void addJoin(Map<String, Set<String>> fields, String parent, String child, List<JoinCondition> conditions) {
        for (JoinCondition condition : conditions) {
            add(fields, parent, condition.getAliasName());
            add(fields, child, condition.getColumnName());
        }
    }

    private static void add(Map<String, Set<String>> fields, String dataset, String column) {
        // A root context has no parent name, so nothing is added for a parent there. The linked
        // sets keep each column once, in first-seen order.
        if (dataset != null && column != null) {
            fields.computeIfAbsent(dataset, k -> new LinkedHashSet<>()).add(column);
        }
    }

    /** The names of all datasets of the tree. */
    public Set<String> getDatasetNames() {
        Set<String> names = new LinkedHashSet<>();
        getAllNodes().stream().filter(Dataset.class::isInstance).forEach(d -> names.add(((Dataset) d).getName()));
        return names;
    }

    /** Renames a dataset together with the columns and joins that refer to it. */
    public void renameDataset(Dataset dataset, String name) {
        // The old name must be read before setName, because the scan below matches references
        // against it.
        String old = dataset.getName();
        dataset.setName(name);
        for (Object item : getAllNodes()) {
            if (item instanceof ColumnNode) {
                Column column = ((ColumnNode) item).getColumn();
                // Column has no setters, so a matching column is replaced by a new one under the
                // new name.
                if (old.equals(column.getDatasetName())) {
                    ((ColumnNode) item).setColumn(new Column(name, column.getColumnName()));
                }
            } else if (item instanceof ContainerNode) {
                DatasetContext context = ((ContainerNode) item).getContext();
                if (old.equals(context.getParentName())) {
                    context.setParentName(name);
                }
                // Joins live in each context's own list, so their parent names are updated in
                // place.
                context.getJoins().stream().filter(j -> old.equals(j.getParentName())).forEach(j -> j.setParentName(name));
            }
        }
    }

    public Map toMap() {
        return root.toMap();
    }

    public static DataTree fromMap(Map map) {
        return new DataTree(RootNode.fromMap(map));
    }
}
