package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener of the picker button: loads the supplied path into the owning field and applies it.
 */
class PathChooserListener extends SelectionAdapter
{
    final Supplier<String> valueSupplier;

    final Consumer<String> consumer;

    final PathChooserField owner;

    /**
     * Creates a new picker listener for the given field.
     */
    PathChooserListener(final PathChooserField fieldChooser, final Supplier<String> supplier, final Consumer<String> consumer)
    {
        this.owner = fieldChooser;
        this.valueSupplier = supplier;
        this.consumer = consumer;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // A widget whose data is the string "exited" makes the click do nothing.
        if ("exited".equals(e.widget.getData()))
        {
            return;
        }

        final String value = valueSupplier.get();
        // A null path from the supplier changes and applies nothing.
        if (value != null)
        {
            // setText already updates owner.value and calls the field's consumer through the
            // modify listener. Applying comes last, so applyConsumer receives the loaded path.
            owner.text.setText(value);
            owner.value = value;
            owner.text.setFocus();
            owner.text.setSelection(value.length());
            consumer.accept(owner.value);
        }
    }
}
