/*
 * Walks a DataTree depth-first, tracks which datasets are in scope by name, and records a
 * ValidationError for each reference it cannot resolve. A container node adds its main dataset and
 * its joined datasets to a copy of the scope before its content is visited, so names flow down to
 * descendants but never to siblings or ancestors. Datasets, join conditions and columns are
 * checked against column lists from the owner's DatasetCache, and metadata failures end up as
 * recorded errors rather than thrown exceptions.
 */
package t3.utils.ai.validation;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.ContainerNode;
import t3.utils.dataset.ContentList;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.EmptyDataset;
import t3.utils.dataset.JoinCondition;
import t3.utils.dataset.JoinDefinition;
import t3.utils.dataset.Node;
import t3.utils.dataset.NodeIndex;
import t3.utils.dataset.TableDataset;
import t3.utils.ai.validation.error.DatasetNotFoundError;
import t3.utils.ai.validation.error.JoinConditionError;
import t3.utils.ai.validation.error.JoinDatasetError;
import t3.utils.ai.validation.error.PlaceholderReadError;
import t3.utils.ai.validation.error.SourceColumnError;
import t3.utils.ai.validation.error.SourceDatasetError;
import t3.utils.ai.validation.error.TableReadError;

class ErrorGatherer {

    private final List<ValidationError> errors;
    /**
     * An index over the same plan, used here only to ask whether a context has a parent dataset.
     */
    private final NodeIndex resolver;
    private final DataTree plan;
    final ErrorAnalyzer owner;

    ErrorGatherer(ErrorAnalyzer owner, DataTree plan) {
        this.owner = owner;
        this.errors = new ArrayList<>();
        this.plan = plan;
        this.resolver = new NodeIndex(plan);
    }

    /**
     * The walk starts at the root with an empty scope, and the returned list is the gatherer's own
     * accumulating list.
     */
    public List<ValidationError> gatherErrors() {
        visitNode(plan.getRoot(), Collections.emptyMap());
        return errors;
    }

    /**
     * Node types other than these three are skipped without any error.
     */
    private void visitNode(Node node, Map<String, Dataset> datasets) {
        if (node instanceof ContainerNode) {
            visitQuery((ContainerNode) node, datasets);
        } else if (node instanceof ContentList) {
            visitJoins((ContentList) node, datasets);
        } else if (node instanceof ColumnNode) {
            visitColumn((ColumnNode) node, datasets);
        }
    }

    private void visitQuery(ContainerNode node, Map<String, Dataset> datasets) {
        // Copying keeps names added here out of the caller's scope, so sibling subtrees cannot see
        // each other's datasets.
        Map<String, Dataset> currentDatasets = new HashMap<>(datasets);

        DatasetContext ctx = node.getContext();
        // A missing parent is reported only when the resolver knows of a parent dataset but its
        // name is not yet in scope.
        if (resolver.getParentDataset(ctx) != null && !currentDatasets.containsKey(ctx.getParentName())) {
            errors.add(new DatasetNotFoundError(ctx, ctx.getParentName()));
        }
        // An unreadable dataset is left out of scope, so later references to it also fail as not
        // found.
        if (checkReadable(ctx.getDataset())) {
            currentDatasets.put(ctx.getDataset().getName(), ctx.getDataset());
        }

        // This check runs after the main dataset enters scope, because joinsMatch fails when the
        // child name is absent.
        if (!joinDatasetsMatch(ctx, currentDatasets)) {
            errors.add(new JoinDatasetError(ctx));
        }

        for (JoinDefinition def: ctx.getJoins()) {
            // always check parent
            if (!currentDatasets.containsKey(def.getParentName())) {
                errors.add(new DatasetNotFoundError(ctx, def.getParentName()));
            }
            // Joins are handled in order, so a join's parent may be the main dataset or any
            // earlier join but never a later one, and each joined dataset enters scope before its
            // own conditions are checked.
            if (checkReadable(def.getDataset())) {
                currentDatasets.put(def.getDataset().getName(), def.getDataset());
            }
            
            if (!joinConditionsMatch(def, currentDatasets)) {
                errors.add(new JoinConditionError(ctx, def));
            }
        }

        if (node.getContext() != null) {
            visitNode(node.getContent(), new HashMap<>(currentDatasets));
        }
    }

    private void visitColumn(ColumnNode column, Map<String, Dataset> datasets) {
        final String datasetName = column.getColumn().getDatasetName();
        // A null or empty column name is reported as a dataset error, not as a column error.
        if (!datasets.containsKey(datasetName) || Strings.isNullOrEmpty(column.getColumn().getColumnName())) {
            errors.add(new SourceDatasetError(column));
        } else {
            try {
                Dataset ds = datasets.get(datasetName);
                if (!owner.metadata.listColumns(ds).contains(column.getColumn().getColumnName())) {
                    errors.add(new SourceColumnError(column));
                }
            } catch (Exception e) {
                Logger.error("An error occurred while fetching SQL metadata", e);
                errors.add(new SourceColumnError(column));
            }
        }
    }

    private void visitJoins(ContentList node, Map<String, Dataset> datasets) {
        // Every entry gets the same scope; a container child copies it before adding anything.
        for (Pair<?, ?> entry : node.getEntries()) {
            visitNode((Node) entry.getValue(), datasets);
        }
    }

    /**
     * Rejects and reports EmptyDataset placeholders and tables whose columns cannot be listed,
     * while any other Dataset type passes without a metadata call.
     */
    private boolean checkReadable(Dataset dataset) {
        if (dataset instanceof EmptyDataset) {
            errors.add(new PlaceholderReadError((EmptyDataset) dataset));
            return false;
        }

        if (dataset instanceof TableDataset) {
            TableDataset table = (TableDataset) dataset;
            try {
                owner.metadata.listColumns(table);
            } catch (Exception e) {
                errors.add(new TableReadError(table));
                return false;
            }
        }

        return true;
    }

    /**
     * Each condition's column name must be among the child's columns and its alias name among the
     * parent's. For example, parent orders with [id] and child items with [order_id] match on
     * column order_id with alias id, but alias order_id would fail.
     */
    private boolean joinsMatch(String parentName, String childName,
                               List<JoinCondition> conditions,
                               Map<String, Dataset> currentDatasets) {
        if (parentName == null) {
            // roots are a free match to any table
            return true;
        }

        // parent does not exist in context - return false
        if (!currentDatasets.containsKey(parentName)) return false;

        // child does not exist in context - return false
        if (!currentDatasets.containsKey(childName)) return false;

        List<String> parentCols = new ArrayList<>();
        List<String> childCols = new ArrayList<>();
        // If fetching fails, the lists stay empty or partly filled, so any condition naming a
        // column that was not fetched fails the match.
        try {
            parentCols.addAll(owner.metadata.listColumns(currentDatasets.get(parentName)));
            childCols.addAll(owner.metadata.listColumns(currentDatasets.get(childName)));
        } catch (Exception ignore) {
            Logger.error("An error occurred while fetching SQL metadata", ignore);
        }

        // conditions are empty - return no match
        if (conditions == null || conditions.isEmpty()) return false;
        // either all columns match or return false
        return conditions.stream().allMatch(cond ->
                // child has to have this column
                childCols.contains(cond.getColumnName()) &&
                        // and parent must have this column
                        parentCols.contains(cond.getAliasName()));

    }

    private boolean joinConditionsMatch(JoinDefinition join, Map<String, Dataset> currentDatasets) {
        return joinsMatch(join.getParentName(), join.getDataset().getName(), join.getJoinConditions(), currentDatasets);
    }

    private boolean joinDatasetsMatch(DatasetContext ctx, Map<String, Dataset> currentDatasets) {
        return joinsMatch(ctx.getParentName(), ctx.getDataset().getName(), ctx.getJoinConditions(), currentDatasets);
    }


}
