package t3.utils.tree;

/** A change to apply to nodes of the connections tree. */
public interface NodeUpdate {
}
