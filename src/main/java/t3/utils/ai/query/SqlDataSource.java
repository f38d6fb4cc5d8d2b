/*
 * Export source that reads a DataTree query over a SQL connection. execute connects, validates the
 * tree and opens a cursor over the root dataset, using either a generated SELECT of the referenced
 * fields or a custom query's text. Nested data is then resolved in batches. fetchGroups loads
 * child rows for parent RowKeys through RelationLoader and QueryRunner, and resolveRelations binds
 * rows from one-to-one joins. resolveRefs and resolveFields turn bound rows into FieldMap and
 * ValueResult values keyed by RowKey, recursing over ContentList, ColumnNode and ArrayNode
 * children. execute must run first, because it sets connection, queryRunner and fieldsByName;
 * close releases the cursor and the connection.
 */
package t3.utils.ai.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.DataSchema;
import t3.sqlnosql.PreparedQuery;
import t3.sqlnosql.RowFetcher;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.sqlnosql.connection.ResultCursor;
import t3.sqlnosql.mapping.FieldAccessor;
import t3.sqlnosql.model.Row;
import t3.sqlnosql.query.Select;
import t3.sqlnosql.source.ConnectionSource;
import t3.sqlnosql.source.ProviderAdapter;
import t3.sqlnosql.statement.StatementBuilder;
import mongo.utils.CollectionUtils;
import app.utils.connman.ConnectionException;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.ContainerNode;
import t3.utils.dataset.ContentList;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetCache;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.JoinDefinition;
import t3.utils.dataset.Node;
import t3.utils.dataset.ArrayNode;
import t3.utils.dataset.TableDataset;
import t3.utils.ai.validation.Diagnostics;
import t3.utils.ai.validation.ErrorAnalyzer;
import t3.utils.document.DocumentValue;
import t3.utils.document.TableRegistry;
import t3.utils.export.failure.ConversionFailure;
import t3.utils.export.failure.ExportFailure;
import t3.utils.export.failure.ValueFailure;
import t3.utils.importexport.task.ExportException;
import t3.utils.importexport.task.source.ExportNode;
import t3.utils.importexport.task.source.ExportSource;

public class SqlDataSource implements ExportSource {
    private final ConnectionSource connectionSource;
    /**
     * Set by execute and null until then, which close checks before disconnecting.
     */
    private MetadataProvider connection;
    private QueryRunner queryRunner;
    private final DataSchema dataSchema;
    private final DataTree query;
    /**
     * Used both as the cursor's batch argument and as the number of parent keys per child query in
     * fetchGroups.
     */
    private final int batchSize = 5000;
    /**
     * Referenced field names per dataset name, taken from the query tree in execute and read
     * through fieldsFor.
     */
    private Map fieldsByName;
    /**
     * Sentinel accepted for both rowLimit and the per-group limit.
     */
    public static final int NO_LIMIT = -1;
    final int rowLimit;
    /**
     * Maximum number of child values kept per parent in fetchGroups; NO_LIMIT keeps all of them.
     */
    private final int maxPerGroup;
    /**
     * Counts only the root table SELECT built in execute; the total is logged on close.
     */
    public int queryCount = 0;
    ResultCursor cursor;

    public SqlDataSource(ConnectionSource mp, DataTree query, DataSchema schema) {
        this(mp, query, schema, NO_LIMIT, NO_LIMIT);
    }

    public SqlDataSource(MetadataProvider mp, DataTree query, DataSchema schema) {
        this(mp, query, schema, NO_LIMIT, NO_LIMIT);
    }

    /**
     * A MetadataProvider is wrapped in ProviderAdapter, so every constructor ends in the
     * ConnectionSource form.
     */
    public SqlDataSource(MetadataProvider mp, DataTree query, DataSchema schema, int rowLimit, int groupLimit) {
        this(new ProviderAdapter(mp), query, schema, rowLimit, groupLimit);
    }

    public SqlDataSource(ConnectionSource mp, DataTree query, DataSchema schema, int rowLimit, int groupLimit) {
        this.connectionSource = mp;
        this.query = query;
        this.dataSchema = schema;
        this.rowLimit = rowLimit;
        this.maxPerGroup = groupLimit;

        // Registers the table name of every ContentList node in a registry built from the schema.
        var registry = new TableRegistry(schema);
        List<ContentList> fields = (List<ContentList>) CollectionUtils.filter(query.getAllNodes(), ContentList.class);
        fields.forEach(field -> {
            registry.add(field.getTableName());
        });
    }

    @Override
    public void execute(Consumer log) {
        // Both kinds of connection failure are wrapped in ExportException, so callers see one
        // exception type.
        try {
            connection = connectionSource.connect();
            queryRunner = new QueryRunner(connection);
        } catch (InterruptedException ex) {
            throw new ExportException(ex);
        } catch (ConnectionException cex) {
            throw new ExportException(cex);
        }

        // Validation runs before any data query, and its errors are joined one per line into the
        // exception message.
        var validator = new ErrorAnalyzer(new DatasetCache(connection));
        Diagnostics diagnostics = validator.analyze(query);

        if (diagnostics.hasErrors()) {
            throw new ExportException((String) diagnostics.getErrors().stream().map(e -> e.toString()).collect(Collectors.joining(System.lineSeparator())));
        }

        // This must be filled before fieldsFor is called, and every later resolution step depends
        // on it.
        fieldsByName = query.getFieldsByName();
        String sqlQuery;

        Dataset dataset = query.getRoot().getContext().getDataset();
        // A table dataset gets a generated SELECT of only the fields the tree references, under
        // the dataset's alias, with rowLimit passed to limit() unchanged.
        if (dataset instanceof TableDataset) {
            String schema = ((TableDataset) dataset).getSchema();
            String tableName = ((TableDataset) dataset).getTableName();
            String alias = ((TableDataset) dataset).getAlias();

            StatementBuilder builder = connection.createStatementBuilder();
            builder.setTable(schema, tableName);

            log.accept("Performing SQL query...");
            PreparedQuery preparedQuery = builder.build(Select.of(List.copyOf(fieldsFor(dataset.getName())))
                    .withAlias(alias)
                    .limit(rowLimit));

            queryCount++;
            // Only the SQL text is kept, and the cursor below is opened from that string.
            sqlQuery = preparedQuery.getQuery().toSqlString();
        } else if (dataset instanceof CustomQueryDataset) {
            // A custom query's text is used as it is, so no field selection or row limit is
            // applied.
            sqlQuery = ((CustomQueryDataset) dataset).getQuery();
        } else {
            throw new UnsupportedOperationException("Not implemented yet");
        }

        cursor = connection.openCursor(sqlQuery, batchSize);
    }

    /**
     * Returns an empty set when the tree references no fields of that dataset.
     */
    private Set fieldsFor(String name) {
        return (Set) fieldsByName.getOrDefault(name, Collections.emptySet());
    }

    @Override
    public void close() throws Exception {
        Logger.debug("Total queries: " + queryCount);
        // Each resource is released only if execute got far enough to create it, so close is also
        // valid after execute has failed.
        if (cursor != null) {
            cursor.close();
        }
        if (connection != null) {
            connectionSource.disconnect();
        }
    }

    @Override
    public long getOrder() {
        return -2;
    }

    @Override
    public String getDisplayString() {
        // Table datasets show their display name and other datasets show their name, each followed
        // by the connection URL.
        Dataset mainDataset = query.getDataset();
        if (mainDataset instanceof TableDataset) {
            return String.format("%s @ %s", ((TableDataset) mainDataset).getDisplayName(), connectionSource.getConnectionInfo().getUrl(true));
        }
        return String.format("%s @ %s", mainDataset.getName(), connectionSource.getConnectionInfo().getUrl(true));
    }

    @Override
    public ExportNode createNode() {
        ContainerNode root = query.getRoot();
        ContentList content = query.getContentList();
        Dataset dataset = root.getContext().getDataset();

        return new ExportNodeImpl(this, dataset, root, content);
    }

    /**
     * Handles each join of the context: it loads the joined table's rows for all parent rows in
     * one RelationLoader pass and binds only the first row of each group under the joined
     * dataset's name, so a join yields at most one row per parent. A parent whose group is empty
     * stays unbound, and resolveFields then skips it. The cast assumes every joined dataset is a
     * TableDataset.
     */
    void resolveRelations(List parentRows, DatasetContext context) {
        var joins = (List<JoinDefinition>) context.getJoins();
        for (var joinDef : joins) {
            var dataset = joinDef.getDataset();
            TableRef ref = ((TableDataset) dataset).getTableRef();
            var relation = new RelationLoader(joinDef.getParentName(), ref,
                    joinDef.getJoinConditions(), fieldsFor(dataset.getName()), parentRows);
            relation.load(queryRunner);

            for (GroupEntry group : (List<GroupEntry>) relation.groups) {
                if (!group.rows.isEmpty()) {
                    group.target.bind(dataset.getName(), (Row) group.rows.get(0));
                }
            }
        }
    }

    /**
     * Loads the child rows of an ArrayNode for the given parent keys and returns one ValueList per
     * parent key, in parent order. Each child row becomes a new RowKey copied from its parent's
     * key and bound to that row. rowToKeyMap records which parent target each child key belongs
     * to, so the child values can be grouped back under their parents.
     */
    private Map fetchGroups(ArrayNode subquery, List parentKeys) throws ExportFailure {
        DatasetContext context = subquery.getContext();
        Dataset dataset = context.getDataset();
        Set fields = fieldsFor(dataset.getName());
        // With no referenced fields, no query runs and the result is an empty map rather than one
        // empty list per parent.
        if (fields.isEmpty()) {
            return new HashMap();
        }
        TableRef ref = ((TableDataset) dataset).getTableRef();

        List rowKeys = new ArrayList();
        Map rowToKeyMap = new LinkedHashMap();

        // parent keys are loaded in batches of batchSize
        for (int start = 0; start < parentKeys.size();) {
            int end = start + batchSize;
            List batch = new ArrayList();
            for (; start < end && start < parentKeys.size(); start++) {
                batch.add(parentKeys.get(start));
            }

            var relation = new RelationLoader(context.getParentName(), ref,
                    context.getJoinConditions(), fields, batch);
            relation.load(queryRunner);

            for (GroupEntry group : (List<GroupEntry>) relation.groups) {
                for (Row row : (List<Row>) group.rows) {
                    // A fresh key per child row lets results hold one entry per child, while
                    // rowToKeyMap maps each one back to group.target.
                    var copy = new RowKey(group.target.parentKey);
                    copy.bind(dataset.getName(), row);
                    rowKeys.add(copy);
                    rowToKeyMap.put(copy, group.target);
                }
            }
        }

        // Joins of the child dataset are bound on the child keys before any of their values are
        // read.
        resolveRelations(rowKeys, context);

        // The result depends on the child content: a ContentList gives a FieldMap per child, a
        // single column gives a ValueResult, and a nested ArrayNode recurses with the child keys
        // as parents. An unknown node type is logged and yields no values.
        Map results = null;
        Node valueNode = subquery.getContent();
        if (valueNode instanceof ContentList) {
            results = resolveRefs(rowKeys, ((ContentList) valueNode).getEntries());
        } else if (valueNode instanceof ColumnNode) {
            results = resolveFields(rowKeys, (ColumnNode) valueNode);
        } else if (valueNode instanceof ArrayNode) {
            results = fetchGroups((ArrayNode) valueNode, rowKeys);
        } else if (valueNode != null) {
            Logger.error("Unexpected Node type: " + valueNode.getClass().getCanonicalName());
        }

        // Every parent key gets a list, so a parent with no child rows exports an empty list
        // instead of being absent.
        Map groupedResults = new LinkedHashMap();
        for (var key : parentKeys) {
            groupedResults.put(key, new ValueList());
        }

        if (results != null) {
            for (var entry : (Set<Map.Entry>) results.entrySet()) {
                var target = rowToKeyMap.get(entry.getKey());
                var list = (ValueList) groupedResults.get(target);
                // results follow the load order of rowKeys, so the first values are kept. For
                // example, with maxPerGroup 2 and three child rows, the third row's value is
                // dropped.
                if (maxPerGroup == NO_LIMIT || maxPerGroup > list.size()) {
                    list.add((FieldValue) entry.getValue());
                }
            }
        }

        return groupedResults;
    }

    /**
     * Builds one FieldMap per row key in three passes: plain column values, nested ContentList
     * maps and ArrayNode lists, each under its entry name. Every FieldMap is created with the full
     * list of entry names, in the order they are declared.
     */
    final Map resolveRefs(List rowKeys, List nodes) throws ExportFailure {
        final List names = (List) ((List<Pair>) nodes).stream().map(Pair::getKey).collect(Collectors.toList());
        final Map fieldNamesByName = (Map) ((List<Pair>) selectFieldPairs(nodes)).stream()
                .collect(Collectors.groupingBy(p -> ((ColumnNode) p.getValue()).getColumn().getColumnName()));

        Map groupedResults = new LinkedHashMap();
        // Every row key gets a map, even if none of its fields end up with a value.
        for (var key : rowKeys) {
            groupedResults.put(key, new FieldMap(names));
        }

        for (Pair pair : (List<Pair>) selectFieldPairs(nodes)) {
            String fieldName = (String) pair.getKey();
            var results = resolveFields(rowKeys, (ColumnNode) pair.getValue());
            // resolveFields leaves out keys whose row is unbound or whose value is null, so those
            // fields are simply not added.
            for (var entry : (Set<Map.Entry>) results.entrySet()) {
                var value = (ValueResult) entry.getValue();
                var group = (FieldMap) groupedResults.get(entry.getKey());
                group.add(fieldName, value);
            }
        }

        for (Pair pair : (List<Pair>) selectFilterPairs(nodes)) {
            String fieldName = (String) pair.getKey();
            // A nested ContentList reads from the same bound rows, so it needs no new query; it
            // only groups values under another level.
            var results = resolveRefs(rowKeys, ((ContentList) pair.getValue()).getEntries());
            for (var entry : (Set<Map.Entry>) results.entrySet()) {
                var fieldMap = (FieldMap) groupedResults.get(entry.getKey());
                fieldMap.add(fieldName, (FieldValue) entry.getValue());
            }
        }

        for (Pair pair : (List<Pair>) selectSubqueryPairs(nodes)) {
            String fieldName = (String) pair.getKey();
            // Each subquery loads its own child rows, with the current row keys as its parents.
            var results = fetchGroups((ArrayNode) pair.getValue(), rowKeys);
            for (var entry : (Set<Map.Entry>) results.entrySet()) {
                var fieldMap = (FieldMap) groupedResults.get(entry.getKey());
                fieldMap.add(fieldName, (FieldValue) entry.getValue());
            }
        }

        return groupedResults;
    }

    /**
     * Reads one column per row key from the row bound under the column's dataset name. Keys
     * without that row, or with a null fetched value, get no entry. A ValueFailure or
     * ConversionFailure is stored as a failed result for that key, and the loop continues with the
     * other keys.
     */
    private Map resolveFields(List rowKeys, ColumnNode column) throws ExportFailure {
        Map groupedResults = new LinkedHashMap();
        String fieldName = column.getColumn().getColumnName();
        for (RowKey key : (List<RowKey>) rowKeys) {
            Row row = key.getField(column.getColumn().getDatasetName());
            if (row == null) {
                continue;
            }
            try {
                var fetcher = new RowFetcher(connection.getDialect());
                // The column is wrapped under a fixed parameter name, so the fetched document can
                // be read back by that same name.
                DocumentValue param = fetcher.fetch(row, dataSchema, List.of(wrapParam("placeholder", column)))
                        .getValue("placeholder");
                if (param != null) {
                    groupedResults.put(key, ValueResult.of(param.getValue()));
                }
            } catch (ValueFailure | ConversionFailure ex) {
                groupedResults.put(key, ValueResult.failed(ex));
            }
        }
        return groupedResults;
    }

    private static FieldAccessor wrapParam(String paramName, ColumnNode node) {
        return new FieldAdapter(node, paramName);
    }

    private static List selectFieldPairs(List nodes) {
        return selectByType(nodes, ColumnNode.class);
    }

    private static List selectSubqueryPairs(List nodes) {
        return selectByType(nodes, ArrayNode.class);
    }

    private static List selectFilterPairs(List nodes) {
        return selectByType(nodes, ContentList.class);
    }

    /**
     * Keeps, in order, the entries whose node is an instance of type, and rebuilds each as a new
     * Pair with the node cast to that type.
     */
    private static List selectByType(List nodes, Class type) {
        return (List) ((List<Pair>) nodes).stream()
                .filter(p -> type.isInstance(p.getValue()))
                .map(p -> new Pair((String) p.getKey(), (Node) type.cast(p.getValue())))
                .collect(Collectors.toList());
    }
}
