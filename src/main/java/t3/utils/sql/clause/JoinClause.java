/*
 * Gathers the fields a JOIN refers to: collect accepts a missing ON condition only for CROSS
 * joins, walks any condition with this visitor, then lets the join add its own fields to the same
 * set. Field and ColumnRef nodes are recorded; calls and comparisons whose operator is not "$eq"
 * throw NotImplementedException.
 */
package t3.utils.sql.clause;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;

public class JoinClause extends Clause {

    /**
     * Shared by every collect call on this instance, so fields from several joins build up
     * together.
     */
    private Set fields = new HashSet();

    @Override
    protected String getClauseName() {
        return "JOIN";
    }


    public JoinClause(ParseScope scope) {
        super(scope);
    }

    public void collect(Join join) {
        Condition condition = join.getCondition();
        if (condition == null) {
            if (join.getJoinType() != JoinType.CROSS) {
                throw new IllegalArgumentException(join.getJoinType() + " JOIN requires an ON expression");
            }
        } else {
            condition.accept(this);
        }
        join.collectFields(fields);
    }

    @Override
    void visit(Call n) {
        unsupported();
    }

    @Override
    void visit(Field n) {
        fields.add(n);
    }

    @Override
    void visit(Comparison n, Scope scope) {
        if (!n.getOperator().equals("$eq")) {
            unsupported();
        }
    }

    @Override
    void visit(ColumnRef n, Scope scope) {
        fields.add(n.getField());
    }

    private void unsupported() {
        throw new NotImplementedException(getClauseName() + " clause currently supports only a single field comparison, e.g. ON t1.a = t2.b");
    }
}
