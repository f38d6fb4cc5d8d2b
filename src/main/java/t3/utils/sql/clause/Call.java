package t3.utils.sql.clause;

import java.util.List;

/**
 * A function or operator applied to operands: $and, $or, $not, arithmetic (+ - * / % ||), scalar
 * functions, case and cast, and the aggregates sum, avg, min, max and count.
 */
public final class Call extends Node {
    private final String function;
    private final List<Node> arguments;
    private final boolean distinct;

    public Call(String text, String function, List<Node> arguments, boolean distinct) {
        super(text);
        this.function = function;
        this.arguments = arguments;
        this.distinct = distinct;
    }

    public String getFunction() {
        return function;
    }

    public List<Node> getArguments() {
        return arguments;
    }

    public boolean isDistinct() {
        return distinct;
    }

    /**
     * Whether a call is an aggregate depends on its function name alone, so "sum" counts whatever
     * its arguments are.
     */
    public boolean isAggregate() {
        return SqlNames.AGGREGATES.contains(function);
    }

    @Override
    public void accept(Visitor visitor) {
        // Visits the call before its arguments, depth first.
        visitor.visit(this);
        arguments.forEach(a -> a.accept(visitor));
    }
}
