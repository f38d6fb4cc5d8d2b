package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the popup's content when its "Refresh" link is clicked.
 */
class RefreshLinkSelectionListener extends SelectionAdapter
{
    final HoverPopup owner;

    RefreshLinkSelectionListener(final HoverPopup owner)
    {
        this.owner = owner;
    }

    /**
     * On an active popup both the press and this selection arrive, and the refresh interval keeps
     * them to one refresh.
     */
    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        owner.triggerRefresh();
    }
}
