package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Refreshes on a press of the "Refresh" link, where an inactive popup gets no selection event;
 * the refresh interval drops the selection that may follow.
 */
class RefreshLinkMouseListener extends MouseAdapter
{
    final HoverPopup owner;

    RefreshLinkMouseListener(final HoverPopup owner)
    {
        this.owner = owner;
    }

    /**
     * This runs on press, not release, so a popup that is not active still refreshes.
     */
    @Override
    public void mouseDown(final MouseEvent e)
    {
        owner.triggerRefresh();
    }
}
