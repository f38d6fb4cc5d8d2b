package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener of the picker button: loads the supplied value into the owning field.
 */
class WidgetPickerListener extends SelectionAdapter
{
    final Supplier<String> valueSupplier;

    final CsvFileChooser owner;

    /**
     * Creates a new picker listener for the given field.
     */
    WidgetPickerListener(final CsvFileChooser fieldChooser, final Supplier<String> supplier)
    {
        this.owner = fieldChooser;
        this.valueSupplier = supplier;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // A widget whose data is the string "exited" triggers nothing, and the supplier is not
        // asked.
        if ("exited".equals(e.widget.getData()))
        {
            return;
        }

        // A null result leaves the field untouched.
        final String value = valueSupplier.get();
        if (value != null)
        {
            owner.setValue(value);
            owner.text.setFocus();
            // After loading, the caret sits at the end of the new value.
            owner.text.setSelection(value.length());
        }
    }
}
