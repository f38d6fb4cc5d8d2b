package t3.utils.sql.clause;

/**
 * A comparison named by its MongoDB operator: $eq, $ne, $gt, $gte, $lt, $lte, $in, $nin or
 * $regex.
 */
public final class Comparison extends Node {
    private final String operator;
    private final Node left;
    private final Node right;

    public Comparison(String text, String operator, Node left, Node right) {
        super(text);
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public String getOperator() {
        return operator;
    }

    public Node getLeft() {
        return left;
    }

    public Node getRight() {
        return right;
    }

    @Override
    public void accept(Visitor visitor) {
        // Visits the comparison first, then its left and right operands, so every nested field is
        // reached.
        visitor.visit(this, visitor.scope());
        left.accept(visitor);
        right.accept(visitor);
    }
}
