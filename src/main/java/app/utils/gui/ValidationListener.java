/*
 * Re-validates the owning field on every text change, including changes made through setValue, so
 * validity and its listeners always follow the text.
 */
package app.utils.gui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Listener for validating text field value.
 */
class ValidationListener implements ModifyListener
{
    final ValidatedTextField owner;

    ValidationListener(final ValidatedTextField owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void modifyText(final ModifyEvent e)
    {
        owner.validate(owner.text.getText());
    }
}
