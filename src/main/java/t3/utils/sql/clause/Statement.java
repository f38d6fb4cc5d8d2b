package t3.utils.sql.clause;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

/**
 * One SELECT statement of a script, with the MongoDB query it translates to: a find when it
 * reads one collection plainly, otherwise an aggregation pipeline.
 */
public final class Statement {
    /**
     * start and end are offsets of the statement in the script; statementAt compares start with a
     * caret offset.
     */
    final String text;
    final int start;
    final int end;
    String database;
    String collection;
    ParseScope scope;
    final List<Join> joins = new ArrayList<>();
    boolean distinct;
    /** Output name and expression of each select item; a Wildcard stands for "*". */
    final List<Pair<String, Node>> items = new ArrayList<>();
    Node where;
    final List<Node> groupBy = new ArrayList<>();
    Node having;
    /** Path (or output name when grouping) and direction (1 or -1) of each sort key. */
    final List<Pair<String, Integer>> orderBy = new ArrayList<>();
    Integer skip;
    Integer limit;
    /**
     * Set by translate(); the getters that read the query need it to have run first.
     */
    private MongoTranslator query;

    Statement(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    void translate() {
        query = new MongoTranslator(this);
    }

    public String getText() {
        return text;
    }

    /** The database named in FROM, or null for the current one. */
    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public boolean isFind() {
        return query.isFind();
    }

    public Document getFilter() {
        return query.filter();
    }

    /** The fields a find returns; null returns whole documents. */
    public Document getProjection() {
        return query.projection();
    }

    public Document getSort() {
        return query.sort();
    }

    /**
     * A missing OFFSET skips nothing.
     */
    public int getSkip() {
        return skip == null ? 0 : skip;
    }

    /** The row limit; 0 for none. */
    public int getLimit() {
        return limit == null ? 0 : limit;
    }

    public List<Document> getPipeline() {
        return query.pipeline();
    }

    boolean isGrouped() {
        // GROUP BY, an aggregate in any select item, or HAVING each makes a statement grouped, so
        // SELECT count(*) FROM t is grouped without GROUP BY.
        return !groupBy.isEmpty() || items.stream().anyMatch(i -> containsAggregate(i.getValue()))
                || (having != null);
    }

    static boolean containsAggregate(Node node) {
        // A one-element array lets the anonymous visitor set the result.
        boolean[] found = {false};
        node.accept(new Visitor() {
            @Override
            Scope scope() {
                // Only calls are inspected and no field is resolved, so no scope is given.
                return null;
            }

            @Override
            void visit(Call n) {
                // Once any call in the tree is an aggregate, the flag stays set.
                found[0] |= n.isAggregate();
            }
        });
        return found[0];
    }
}
