/*
 * Places the time token the same three ways: at the caret when focused, before each marker
 * occurrence when a marker is set, else appended to the text.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.importexport.DateTokens;

/**
 * Listener for inserting time into the text field text.
 */
class InsertTimeListener extends SelectionAdapter
{
    final ValidatedTextField owner;

    InsertTimeListener(final ValidatedTextField owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (owner.text.isFocusControl())
        {
            owner.insertAt(DateTokens.TIME.getKey(), owner.getCaretPosition());
        }
        else if (owner.insertionMarker.isPresent())
        {
            final var marker = owner.insertionMarker.get();
            owner.setValue(owner.text.getText().replace(marker, DateTokens.TIME.getKey() + marker));
        }
        else
        {
            // Both non-focus branches go through setValue, so the modify listener validates the
            // new text and passes it on when valid.
            owner.setValue(owner.text.getText() + DateTokens.TIME.getKey());
        }
    }
}
