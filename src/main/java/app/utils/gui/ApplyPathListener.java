package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for applying selected path.
 */
class ApplyPathListener extends SelectionAdapter
{
    final Consumer<String> consumer;

    final PathChooserField owner;

    /**
     * Creates a new apply listener for the given field.
     */
    ApplyPathListener(final PathChooserField fieldChooser, final Consumer<String> consumer)
    {
        this.owner = fieldChooser;
        this.consumer = consumer;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // Passes the field's value unchecked. It may be empty or equal to what was applied before.
        consumer.accept(owner.value);
    }
}
