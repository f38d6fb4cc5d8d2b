package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.events;

/**
 * Events a data masking unit tab passes to its presenter.
 */
public enum MaskingTabEvent
{
    /**
     * The selection in the tab changed.
     */
    SELECTION
}
