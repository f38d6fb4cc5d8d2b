package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for radio button's selection.
 */
class RadioSelectionListener extends SelectionAdapter
{
    final Consumer<Object> consumer;

    final RadioOption owner;

    /**
     * Creates a new selection listener forwarding the event to the given consumer.
     */
    RadioSelectionListener(final RadioOption option, final Consumer<Object> consumer)
    {
        this.owner = option;
        this.consumer = consumer;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        // The consumer gets the raw event, not the option's data. SWT also sends a selection event
        // to the radio button being deselected, so both buttons of a change can arrive here.
        consumer.accept(e);
    }
}
