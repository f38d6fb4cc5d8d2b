/*
 * Builds three lookup maps from a single DataTree when constructed: each node's parent
 * ContentList, each nested container context's enclosing context, and the context every node
 * belongs to. Each map is filled by its own recursive walk from the root and never updated
 * afterwards, so the index reflects the tree as it was at construction. Lookups reject null with
 * Validate.notNull and return null for nodes that were not indexed.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;

public class NodeIndex {

    private final Map parentByContent = new HashMap<>();
    private final Map datasetParents = new HashMap<>();
    private final Map datasetOfNode = new HashMap<>();

    public NodeIndex(DataTree dataTree) {
        Validate.notNull(dataTree);
        indexContentParents(dataTree.getRoot());
        indexDatasetParents(dataTree.getRoot(), null);
        indexNodeDatasets(dataTree.getRoot(), null);
    }

    /**
     * Only entries of a ContentList get a parent, including container nodes held in a list. The
     * ContentList sitting directly inside a container gets no entry of its own, because the walk
     * passes through the container without recording one.
     */
    private void indexContentParents(Node node) {
        if (node instanceof ContainerNode) {
            indexContentParents(((ContainerNode) node).getContent());
        } else {
            if (node instanceof ContentList) {
                ContentList parent = (ContentList) node;

                for (Pair child : (List<Pair>) parent.getEntries()) {
                    parentByContent.put((Node) child.getValue(), parent);
                    indexContentParents((Node) child.getValue());
                }
            }
        }
    }

    /**
     * parentContext is the context of the nearest enclosing container, and the root has none. So
     * each nested container maps its context to the one above it, skipping any ContentLists in
     * between.
     */
    private void indexDatasetParents(Node node, DatasetContext parentContext) {
        if (node instanceof ContainerNode) {
            if (parentContext != null) {
                datasetParents.put(((ContainerNode) node).getContext(), parentContext);
            }
            indexDatasetParents(((ContainerNode) node).getContent(), ((ContainerNode) node).getContext());
        } else {
            if (node instanceof ContentList) {
                ContentList parent = (ContentList) node;
                for (Pair child : (List<Pair>) parent.getEntries()) {
                    indexDatasetParents((Node) child.getValue(), parentContext);
                }
            }
        }
    }

    /**
     * Every visited node gets an entry. A container maps to its own context rather than the
     * enclosing one, so the root node maps to the root context even though the walk starts with
     * null.
     */
    private void indexNodeDatasets(Node node, DatasetContext currentContext) {
        if (node instanceof ContainerNode) {
            currentContext = ((ContainerNode) node).getContext();
        }

        datasetOfNode.put(node, currentContext);

        if (node instanceof ContainerNode) {
            indexNodeDatasets(((ContainerNode) node).getContent(), currentContext);
        } else if (node instanceof ContentList) {
            ContentList contentList = (ContentList) node;
            for (Pair entry : (List<Pair>) contentList.getEntries()) {
                indexNodeDatasets((Node) entry.getValue(), currentContext);
            }
        }
    }

    public ContentList getParentOf(Node node) {
        Validate.notNull(node);
        return (ContentList)this.parentByContent.get(node);
    }

    public DatasetContext getParentDataset(DatasetContext context) {
        Validate.notNull(context);
        return (DatasetContext)this.datasetParents.get(context);
    }

    public DatasetContext getDatasetOf(Node node) {
        Validate.notNull(node);
        return (DatasetContext)this.datasetOfNode.get(node);
    }

    /**
     * Returns Dataset objects: the context's own dataset, then the datasets of its joins in order,
     * then the same list for each ancestor context. For example, a context with dataset C and join
     * J under a root context with dataset R gives [C, J, R].
     */
    public List collectDatasetNames(DatasetContext dsContext) {
        Validate.notNull(dsContext);
        List datasets = new ArrayList<>();
        datasets.add(dsContext.getDataset());

        for (JoinDefinition join : (List<JoinDefinition>) dsContext.getJoins()) {
            datasets.add(join.getDataset());
        }

        if (this.getParentDataset(dsContext) != null) {
            datasets.addAll(collectDatasetNames(this.getParentDataset(dsContext)));
        }

        return datasets;
    }

}
