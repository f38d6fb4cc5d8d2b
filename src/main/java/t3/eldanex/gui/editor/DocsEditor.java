package t3.eldanex.gui.editor;

/** An editor of one document's fields that the Edit menu's item commands act on. */
public interface DocsEditor {

    /**
     * Each method is the action behind one item command of the Edit menu.
     */
    void copyValueAsText();

    void copyItem();

    void deleteItem();

    void pasteItem();

    void refreshItem();

    void removeItem();

    void renameItem();
}
