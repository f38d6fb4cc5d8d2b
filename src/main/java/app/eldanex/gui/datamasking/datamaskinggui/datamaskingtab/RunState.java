package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The tab a data masking job is edited and run from, while it is open.
 */
public interface RunState
{
    /**
     * True once the tab has been closed.
     */
    boolean isDisposed();
}
