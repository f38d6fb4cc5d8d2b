package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Gives the focus back to the popup's text when the "Refresh" link takes it, so the link shows
 * no focus frame and keys still reach the text.
 */
class RefreshLinkFocusListener extends FocusAdapter
{
    final HoverPopup owner;

    RefreshLinkFocusListener(final HoverPopup owner)
    {
        this.owner = owner;
    }

    @Override
    public void focusGained(final FocusEvent e)
    {
        // Focus can still arrive while the popup is being disposed, and its text must not be
        // touched then.
        if (!owner.isDisposed())
        {
            owner.styledText.setFocus();
        }
    }
}
