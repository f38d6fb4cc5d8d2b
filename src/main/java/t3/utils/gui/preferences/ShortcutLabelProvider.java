/*
 * Supplies the shortcut-column text. An action shows its current bindings from the page's working
 * keymap, and any other element shows an empty string.
 */
package t3.utils.gui.preferences;

import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.help.KeyCombination;
import t3.utils.help.UiAction;

class ShortcutLabelProvider extends ColumnLabelProvider {

    ShortcutLabelProvider(KeymapPage page) {
        this.page = page;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof UiAction) {
            UiAction action = (UiAction) element;
            // Each binding is formatted and joined with ", ". For example, two bindings give "A,
            // B", and no bindings give an empty string.
            return this.page.keymap.bindingsFor(action).stream()
                    .map(KeyCombination::formatKeyStroke)
                    .collect(Collectors.joining(", "));
        }

        return "";
    }

    final KeymapPage page;
}
