/*
 * Loads the rows of one table whose key columns match any of a list of key-value rows, in one
 * SELECT. runQuery builds the statement and its condition, then buildBindings flattens the typed
 * parameters of every key row in the same order. buildRow finds each key column's declared type in
 * the table schema and maps it to a SqlType through SqlTypeVisitor. The schema lookup is cached
 * per TableRef in preparedCache for the life of the runner.
 */
package t3.utils.ai.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import t3.sqlnosql.PreparedQuery;
import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.sqlnosql.model.ColumnSchema;
import t3.sqlnosql.model.ParamValue;
import t3.sqlnosql.model.TableSchema;
import t3.sqlnosql.query.Condition;
import t3.sqlnosql.query.Conditions;
import t3.sqlnosql.query.Select;
import t3.sqlnosql.statement.StatementBuilder;
import t3.sqlnosql.tosql.SqlType;
import t3.sqlnosql.tosql.TypedParam;

class QueryRunner {
    /**
     * TableRef to TableSchema cache, so the schema descriptor is fetched once per table rather
     * than once per key row.
     */
    private final Map preparedCache = new HashMap();

    private final MetadataProvider connection;

    public QueryRunner(MetadataProvider connection) {
        this.connection = connection;
    }

    List runQuery(TableRef table, List columns, List keys, List rows) {
        StatementBuilder builder = connection.createStatementBuilder();
        builder.setTable(table.getSchema(), table.getTableName());

        // With no keys or no rows, nothing can match, so no rows are read.
        if (keys.isEmpty() || rows.isEmpty()) {
            return new ArrayList();
        }
        Condition rowCondition = Conditions.of(keys);
        // One copy of the key condition per key row, combined with any(). Bindings are laid
        // out row by row to match, so a call with 2 keys and 3 rows binds 6 parameters.
        Condition condition = Conditions.any(Collections.nCopies(rows.size(), rowCondition));

        PreparedQuery ps = builder.build(Select.of(columns)
                .withAlias(table.getAlias())
                .where(condition));

        // The bindings must follow the condition layout: row by row, and key order within each
        // row.
        List bindings = buildBindings(table, keys, rows);
        return connection.queryRows(ps, bindings);
    }

    private List buildBindings(TableRef table, List keyNames, List keyRows) {
        List allBindings = new ArrayList();
        for (List keyRow : (List<List>) keyRows) {
            List typedParams = buildRow(table, keyNames, keyRow);
            allBindings.addAll(typedParams);
        }
        return allBindings;
    }

    private List buildRow(TableRef table, List keyNames, List keyRow) {
        // The map key is the table itself, so later rows and later calls for the same table reuse
        // the first schema lookup.
        TableSchema schema = (TableSchema) preparedCache.computeIfAbsent(table, (Function<TableRef, TableSchema>) dummy -> SqlUtils.getTableDescriptor(connection, table).getSchema());

        List typedParams = new ArrayList();
        // keyRow is read by index, so each row must hold its ParamValue entries in the same order
        // as keyNames, and at least as many of them.
        for (int i = 0; i < keyNames.size(); i++) {
            String name = (String) keyNames.get(i);
            ParamValue paramValue = (ParamValue) keyRow.get(i);
            Object value = paramValue.getValue();

            // Each key name must name a column of the table schema.
            ColumnSchema column = (ColumnSchema) schema.findColumn(name).get();
            // The column type picks the bind type; for example, a decimal column binds its value
            // as DOUBLE.
            SqlType type = (SqlType) column.getType().visit(new SqlTypeVisitor(this));
            TypedParam typedParam = new TypedParam(type, value);
            typedParams.add(typedParam);
        }

        return typedParams;
    }
}
