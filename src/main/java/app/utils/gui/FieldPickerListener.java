package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener of the picker button: loads the supplied value into the owning field.
 */
class FieldPickerListener extends SelectionAdapter
{
    final Supplier<String> valueSupplier;

    final ValidatedTextField owner;

    /**
     * Creates a new picker listener for the given field.
     */
    FieldPickerListener(final ValidatedTextField fieldChooser, final Supplier<String> supplier)
    {
        this.owner = fieldChooser;
        this.valueSupplier = supplier;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // A widget whose data is the string "exited" makes the click do nothing.
        if ("exited".equals(e.widget.getData()))
        {
            return;
        }

        String value = valueSupplier.get();
        // Null leaves the text unchanged. setValue fires the modify event, so the loaded value is
        // validated.
        if (value != null)
        {
            owner.setValue(value);
            owner.text.setFocus();
            owner.text.setSelection(value.length());
        }
    }

}
