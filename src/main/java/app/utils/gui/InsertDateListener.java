/*
 * Inserts the date token into the owning field. With the text focused it goes at the caret;
 * otherwise it goes before every occurrence of the insertion marker, or at the end when no marker
 * is set.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.DateTokens;

/**
 * Listener for inserting date into the text field text.
 */
class InsertDateListener extends SelectionAdapter
{
    final ValidatedTextField owner;

    InsertDateListener(final ValidatedTextField owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (owner.text.isFocusControl())
        {
            owner.insertAt(DateTokens.DATE.getKey(), owner.getCaretPosition());
        }
        else if (owner.insertionMarker.isPresent())
        {
            final var marker = owner.insertionMarker.get();
            // String.replace rewrites all occurrences, so with marker "|" the text "a|b|" gets the
            // token in front of both bars.
            owner.setValue(owner.text.getText().replace(marker, DateTokens.DATE.getKey() + marker));
        }
        else
        {
            owner.setValue(owner.text.getText() + DateTokens.DATE.getKey());
        }
    }
}
