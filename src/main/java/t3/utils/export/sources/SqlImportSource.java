package t3.utils.export.sources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a SQL import reads: a whole table, narrowed to some of its columns, or a custom query.
 */
public class SqlImportSource {

    private final String table;
    private final String customQuery;
    private List<String> columns;

    /** Either a table ("schema.table") or a custom SELECT; the other is null. */
    public SqlImportSource(String table, String customQuery) {
        this.table = table;
        this.customQuery = customQuery;
    }

    public static SqlImportSource fromMap(Map m) {
        SqlImportSource source = new SqlImportSource((String) m.get("table"), (String) m.get("query"));
        // A missing columns entry leaves the subset null, which reads every column.
        source.setSubsetting((List<String>) m.get("columns"));
        return source;
    }

    public Map toMap() {
        Map m = new HashMap();
        m.put("table", table);
        m.put("query", customQuery);
        m.put("columns", columns);
        return m;
    }

    /** The columns of the table to read; null reads them all. */
    public void setSubsetting(List<String> columns) {
        // The list is copied, so later changes to the caller's list do not alter the query.
        this.columns = columns == null ? null : new ArrayList<>(columns);
    }

    /** The SELECT that reads the rows. */
    public String getQuery() {
        // A custom query wins, and the column subset applies only to a table.
        if (customQuery != null) {
            return customQuery;
        }
        // An empty list also reads every column. Columns [a, b] on table s.t give "SELECT a, b
        // FROM s.t".
        return "SELECT " + (columns == null || columns.isEmpty() ? "*" : String.join(", ", columns)) + " FROM " + table;
    }
}
