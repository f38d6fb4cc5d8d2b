/*
 * Describes which actions and view modes a document view offers for its current selection, as a
 * set of on/off flags behind one master switch. A view builds a state, turns flags on with the
 * chained set calls, and menus then ask the can and is methods. Most queries read one flag. Some
 * also need a shared switch: editing, copying or showing base items. While the master switch is
 * off, every query answers false, whatever flags were set.
 */
package t3.utils.docsview;

import java.util.EnumSet;
import java.util.Set;

/**
 * What a document view offers for its current selection; menus and main-menu actions read it.
 * A state built disabled answers false to everything.
 */
public class DocsViewState {

    /** The single switches of a state. */
    public enum Flag {
        /**
         * Each constant is read by one query method below; COPY, EDIT, SHOW_BASE_ITEMS and
         * SHOW_EDIT_ITEMS are also the shared switches that other queries combine with.
         */
        REFRESH_ALL, REFRESH_DIFFERENCE, DELETE_DOCUMENT, ADD_ELEMENT, ADD_FIELD, REMOVE_FIELD, REMOVE_ELEMENT,
        RENAME_FIELD, EDIT_VALUE, EDIT_TYPE, COPY_VALUES, COPY_DOC_TO_TARGET, COPY_DOC_FROM_TARGET,
        COPY_DOC_TO_SOURCE, COPY_DOC_FROM_SOURCE, COPY_FIELD_TO_TARGET, COPY_FIELD_FROM_TARGET,
        COPY_FIELD_TO_SOURCE, COPY_FIELD_FROM_SOURCE, COPY_ADDITIONAL_TO_TARGET, COPY_ADDITIONAL_FROM_TARGET,
        COPY_ADDITIONAL_TO_SOURCE, COPY_ADDITIONAL_FROM_SOURCE, COPY_SELECTED_TO_TARGET, COPY_SELECTED_TO_SOURCE,
        SHOW_SELECTION, HIDE_SELECTION, TREE_MODE, JSON_MODE, EDITOR_MODE, TREE_EXPANDABLE, NESTED_EXPANDABLE,
        DOCUMENT_SEARCH, TEXT_SEARCH, EXPORT, IMPORT, COPY, EDIT, SHOW_BASE_ITEMS, SHOW_EDIT_ITEMS
    }

    /**
     * Fixed at construction; has tests it first, so a disabled state answers false even to flags
     * added to it later.
     */
    private final boolean enabled;
    /**
     * EnumSet of the flags currently on; it starts empty and only the constructor and set change
     * it.
     */
    private final Set<Flag> flags = EnumSet.noneOf(Flag.class);

    /**
     * An enabled state starts with the four shared switches on and every action flag off, so each
     * action must still be turned on with set before its query answers true.
     */
    public DocsViewState(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            flags.add(Flag.COPY);
            flags.add(Flag.EDIT);
            flags.add(Flag.SHOW_BASE_ITEMS);
            flags.add(Flag.SHOW_EDIT_ITEMS);
        }
    }

    /**
     * Returns this so that calls chain, e.g. new DocsViewState(true).set(Flag.DELETE_DOCUMENT,
     * true).set(Flag.EDIT_TYPE, true); setting a flag already on, or clearing one already off,
     * changes nothing.
     */
    public DocsViewState set(Flag flag, boolean on) {
        if (on) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
        return this;
    }

    /** True when the state is enabled and the flag is on; the edit flags also need editing on. */
    public boolean has(Flag flag) {
        return enabled && flags.contains(flag);
    }

    /**
     * An edit action is offered only when its own flag, EDIT and SHOW_EDIT_ITEMS are all on. For
     * example, with DELETE_DOCUMENT set, canDeleteDocument is true until setShowEditItems(false)
     * or setEditEnabled(false) is called.
     */
    private boolean editable(Flag flag) {
        return has(flag) && has(Flag.EDIT) && has(Flag.SHOW_EDIT_ITEMS);
    }

    /**
     * These setters only flip the shared switches. Because the edit queries read EDIT and
     * SHOW_EDIT_ITEMS each time they are called, one call here turns all of them on or off
     * together.
     */
    public void setCopyEnabled(boolean on) { set(Flag.COPY, on); }
    public void setEditEnabled(boolean on) { set(Flag.EDIT, on); }
    public void setShowBaseItems(boolean on) { set(Flag.SHOW_BASE_ITEMS, on); }
    public void setShowEditItems(boolean on) { set(Flag.SHOW_EDIT_ITEMS, on); }
    public boolean isCopyEnabled() { return has(Flag.COPY); }
    public boolean isEditEnabled() { return has(Flag.EDIT); }

    /**
     * Refreshing everything also needs SHOW_BASE_ITEMS, so hiding the base items withdraws this
     * action even while REFRESH_ALL is on.
     */
    public boolean canRefreshAll() { return has(Flag.REFRESH_ALL) && has(Flag.SHOW_BASE_ITEMS); }
    public boolean canRefreshDifference() { return has(Flag.REFRESH_DIFFERENCE); }
    public boolean canDeleteDocument() { return editable(Flag.DELETE_DOCUMENT); }
    public boolean canAddElement() { return editable(Flag.ADD_ELEMENT); }
    public boolean canAddField() { return editable(Flag.ADD_FIELD); }
    public boolean canRemoveField() { return editable(Flag.REMOVE_FIELD); }
    public boolean canRemoveElement() { return editable(Flag.REMOVE_ELEMENT); }
    public boolean canRenameField() { return editable(Flag.RENAME_FIELD); }
    public boolean canEditValue() { return editable(Flag.EDIT_VALUE); }
    public boolean canEditType() { return editable(Flag.EDIT_TYPE); }
    /**
     * Only this copy query also needs COPY; the document, field, additional and selected copy
     * queries below read their own flag alone, so setCopyEnabled(false) leaves them as they are.
     */
    public boolean canCopyValues() { return has(Flag.COPY_VALUES) && has(Flag.COPY); }
    public boolean canCopyDocumentToTarget() { return has(Flag.COPY_DOC_TO_TARGET); }
    public boolean canCopyDocumentFromTarget() { return has(Flag.COPY_DOC_FROM_TARGET); }
    public boolean canCopyDocumentToSource() { return has(Flag.COPY_DOC_TO_SOURCE); }
    public boolean canCopyDocumentFromSource() { return has(Flag.COPY_DOC_FROM_SOURCE); }
    public boolean canCopyFieldToTarget() { return has(Flag.COPY_FIELD_TO_TARGET); }
    public boolean canCopyFieldFromTarget() { return has(Flag.COPY_FIELD_FROM_TARGET); }
    public boolean canCopyFieldToSource() { return has(Flag.COPY_FIELD_TO_SOURCE); }
    public boolean canCopyFieldFromSource() { return has(Flag.COPY_FIELD_FROM_SOURCE); }
    public boolean canCopyAdditionalToTarget() { return has(Flag.COPY_ADDITIONAL_TO_TARGET); }
    public boolean canCopyAdditionalFromTarget() { return has(Flag.COPY_ADDITIONAL_FROM_TARGET); }
    public boolean canCopyAdditionalToSource() { return has(Flag.COPY_ADDITIONAL_TO_SOURCE); }
    public boolean canCopyAdditionalFromSource() { return has(Flag.COPY_ADDITIONAL_FROM_SOURCE); }
    public boolean canCopySelectedToTarget() { return has(Flag.COPY_SELECTED_TO_TARGET); }
    public boolean canCopySelectedToSource() { return has(Flag.COPY_SELECTED_TO_SOURCE); }
    public boolean canShowSelection() { return has(Flag.SHOW_SELECTION); }
    public boolean canHideSelection() { return has(Flag.HIDE_SELECTION); }
    public boolean isTreeModeAvailable() { return has(Flag.TREE_MODE); }
    public boolean isJsonModeAvailable() { return has(Flag.JSON_MODE); }
    public boolean isEditorModeAvailable() { return has(Flag.EDITOR_MODE); }
    public boolean isTreeExpandable() { return has(Flag.TREE_EXPANDABLE); }
    public boolean isNestedExpandable() { return has(Flag.NESTED_EXPANDABLE); }
    public boolean isDocumentSearchEnabled() { return has(Flag.DOCUMENT_SEARCH); }
    public boolean isTextSearchEnabled() { return has(Flag.TEXT_SEARCH); }
    public boolean isExportAllowed() { return has(Flag.EXPORT); }
    public boolean isImportAllowed() { return has(Flag.IMPORT); }
}
