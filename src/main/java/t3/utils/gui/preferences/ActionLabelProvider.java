/*
 * Supplies the name-column text for the keymap tree that KeymapPage builds. A category row shows
 * its display string, an action row shows its description, and any other element gets an empty
 * string.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.help.ActionCategory;
import t3.utils.help.UiAction;

class ActionLabelProvider extends ColumnLabelProvider {

    ActionLabelProvider(KeymapPage page) {
        this.page = page;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ActionCategory) {
            ActionCategory actionCategory = (ActionCategory) element;
            return actionCategory.getDisplayString();
        }

        if (element instanceof UiAction) {
            UiAction action = (UiAction) element;
            return action.getDescription();
        }

        return "";
    }

    final KeymapPage page;
}
