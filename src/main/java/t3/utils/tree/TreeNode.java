package t3.utils.tree;

/** A node a data manager panel can display. */
public interface TreeNode {
}
