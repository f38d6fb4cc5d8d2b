package t3.eldanex.gui.sqltab;

import t3.utils.query.results.AggregateResult;
import t3.utils.query.results.DocumentResult;
import t3.utils.query.results.QueryResult;
import t3.utils.sql.clause.Statement;

/**
 * One run of a SQL statement: its text and the MongoDB query it becomes on the tab's connection
 * and database (or the database the statement names).
 */
final class QueryRun {
    final String queryText;
    private final SqlTab tab;
    private final Statement statement;

    QueryRun(SqlTab tab, Statement statement) {
        this.tab = tab;
        this.statement = statement;
        // The text is taken once, at creation, from the statement.
        this.queryText = statement.getText();
    }

    String getSqlText() {
        return queryText;
    }

    QueryResult getResult() {
        // A database named in the statement takes precedence over the tab's database.
        String database = statement.getDatabase() != null ? statement.getDatabase() : tab.getDatabaseName();
        // Find statements become a document result with filter, projection, sort, skip and limit;
        // anything else runs as an aggregation pipeline.
        if (statement.isFind()) {
            return new DocumentResult(tab.getConnection(), database, statement.getCollection(), statement.getFilter(),
                    statement.getProjection(), statement.getSort(), statement.getSkip(), statement.getLimit());
        }
        return new AggregateResult(tab.getConnection(), database, statement.getCollection(), statement.getPipeline());
    }
}
