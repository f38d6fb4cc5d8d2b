package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * Gestures on the masking tree that map to an action.
 */
public enum ActionType
{
    /** Open the selected field's masking for editing. */
    OPEN
}
