package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * An edit of the masking tree that can be undone and redone.
 */
public interface UndoableAction
{
    /**
     * Performs the edit on the current selection; false when nothing was changed.
     */
    boolean execute();

    /**
     * Reverts the edit made by execute.
     */
    void undo();

    /**
     * Applies the edit again after undo.
     */
    void redo();
}
