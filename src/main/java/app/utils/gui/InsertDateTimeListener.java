/*
 * Adds the date-time token to the owning field at the first place that applies: the caret if the
 * text widget has focus, in front of each insertion marker if one is set, and otherwise the end of
 * the text.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.DateTokens;

/**
 * Listener for inserting date and time into the text field text.
 */
class InsertDateTimeListener extends SelectionAdapter
{
    final ValidatedTextField owner;

    InsertDateTimeListener(final ValidatedTextField owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (owner.text.isFocusControl())
        {
            // getCaretPosition falls back to 0 on failure, and insertAt turns out-of-range
            // positions into 0.
            owner.insertAt(DateTokens.DATETIME.getKey(), owner.getCaretPosition());
        }
        else if (owner.insertionMarker.isPresent())
        {
            final var marker = owner.insertionMarker.get();
            owner.setValue(owner.text.getText().replace(marker, DateTokens.DATETIME.getKey() + marker));
        }
        else
        {
            owner.setValue(owner.text.getText() + DateTokens.DATETIME.getKey());
        }
    }
}
