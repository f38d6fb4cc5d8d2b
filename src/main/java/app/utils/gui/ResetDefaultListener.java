/*
 * Replaces the field text with the default supplier's value and moves the caret to the end; a null
 * default leaves the text unchanged.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for resetting text field value.
 */
class ResetDefaultListener extends SelectionAdapter
{
    final ValidatedTextField owner;

    ResetDefaultListener(final ValidatedTextField owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.setValue(owner.defaultSupplier.get());
        owner.moveCaretToEnd();
    }
}
