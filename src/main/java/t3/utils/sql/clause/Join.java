package t3.utils.sql.clause;

import java.util.Set;

/**
 * A joined collection: its documents appear under the alias in each document they match.
 */
public final class Join {
    private final String collection;
    private final String alias;
    private final JoinType joinType;
    /**
     * Null when there is no ON; otherwise readFrom allows only a comparison of two fields.
     */
    private final Condition condition;

    public Join(String collection, String alias, JoinType joinType, Condition condition) {
        this.collection = collection;
        this.alias = alias;
        this.joinType = joinType;
        this.condition = condition;
    }

    public String getCollection() {
        return collection;
    }

    public String getAlias() {
        return alias;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    /** The ON expression; null for a cross join. */
    public Condition getCondition() {
        return condition;
    }

    /** Adds the fields the two sides of the ON comparison name. */
    public void collectFields(Set fields) {
        // Only fields named directly on either side are added; nothing is added when the condition
        // is not a Comparison.
        if (condition instanceof Comparison) {
            for (Node side : new Node[]{((Comparison) condition).getLeft(), ((Comparison) condition).getRight()}) {
                if (side instanceof ColumnRef) {
                    fields.add(((ColumnRef) side).getField());
                }
            }
        }
    }
}
