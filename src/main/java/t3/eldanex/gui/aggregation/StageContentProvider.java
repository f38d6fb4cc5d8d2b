/*
 * Gives a JFace tree two levels: the input list supplies the top rows, stage entries expand into
 * their group nodes, and each group node reports its stage as parent.
 */
package t3.eldanex.gui.aggregation;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The stages of the pipeline, each with its specification parts below it.
 */
class StageContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        // The input must be a List, or the cast throws ClassCastException.
        return ((List<?>) input).toArray();
    }

    @Override
    public Object[] getChildren(Object parent) {
        // getGroups parses the specification again on each call.
        return parent instanceof StageEntry ? ((StageEntry) parent).getGroups().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof StageGroupNode ? ((StageGroupNode) element).stage : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return element instanceof StageEntry && !((StageEntry) element).getGroups().isEmpty();
    }
}
