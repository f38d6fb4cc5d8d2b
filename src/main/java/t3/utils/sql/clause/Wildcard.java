/*
 * A node standing for "*" that prints as "*" and hands itself to the visitor's Wildcard overload.
 */
package t3.utils.sql.clause;

public class Wildcard extends Node {

    public Wildcard() {
        super("*");
    }

    @Override
    public String toString() {
        return "*";
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
