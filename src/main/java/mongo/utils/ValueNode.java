package mongo.utils;

/** A document value shown as a node of a result tree. */
public interface ValueNode {
}
