/*
 * Supplies a JFace tree with action categories and actions taken from a KeymapPage. Categories
 * without a parent form the roots, and each category's children are its sub-categories followed by
 * the page's filtered actions in that category, all matched by reference identity.
 */
package t3.utils.gui.preferences;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.help.ActionCategory;
import t3.utils.help.UiAction;

public class FunctionTreeContentProvider implements ITreeContentProvider {
    final KeymapPage tree;

    public FunctionTreeContentProvider(KeymapPage page) {
        this.tree = page;
    }

    public Object[] getChildren(Object parent) {
        // Only categories have children; any other element, such as an action, gets an empty
        // array.
        return parent instanceof ActionCategory ? ArrayUtils.addAll(this.tree.categories().stream().filter((f) ->
                f.getParent() == parent).toArray(), this.tree.filteredActions().stream().filter((a) ->
                a.getCategory() == parent).toArray()) : new Object[0];
    }

    public Object getParent(Object element) {
        if (element instanceof UiAction) {
            return ((UiAction)element).getCategory();
        } else {
            return element instanceof ActionCategory ? ((ActionCategory)element).getParent() : null;
        }
    }

    @Override
    public boolean hasChildren(Object element) {
        // True for every category, even one with no sub-categories and no filtered actions, so
        // such a node may expand to nothing.
        return element instanceof ActionCategory;
    }

    public Object[] getElements(Object inputElement) {
        return this.tree.categories().stream().filter((f) ->
                f.getParent() == null).toArray((size) ->
                new ActionCategory[size]);
    }
}
