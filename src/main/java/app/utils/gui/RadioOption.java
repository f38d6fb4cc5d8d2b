package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A value of radio button, its label, and its description.
 */
public class RadioOption
{
    /** Arbitrary data associated with the option. */
    protected final Object data;

    /** The user-defined option label. */
    protected final String label;

    /** A supplier of the option description. */
    protected final Supplier<String> descriptionSupplier;

    /** The SWT widget instance, initially {@code null}. */
    private Button button = null;

    /** Whether this option is enabled (default when using constructors without this parameter: {@code true}). */
    private boolean enabled = true;

    /**
     * Creates a new radio option with the given data, label (displayed on a radio button widget),
     * description supplier and whether this button is enabled.
     * 
     * @param data                Arbitrary data associated with the option.
     * @param label               A label used by the associated radio button.
     * @param descriptionSupplier A method that should return a description for this option's behavior.
     * @param enabled             Whether this option is enabled.
     */
    public RadioOption(final Object data, final String label, final Supplier<String> descriptionSupplier,
                       final boolean enabled)
    {
        this.data = data;
        this.label = label;
        this.descriptionSupplier = descriptionSupplier;
        // Applied only when createButton builds the widget. No setter changes it afterwards.
        this.enabled = enabled;
    }

    /**
     * Creates a new enabled radio option with the given data, label (displayed on a radio button widget)
     * and description supplier.
     * 
     * @param data                Arbitrary data associated with the option.
     * @param label               A label used by the associated radio button.
     * @param descriptionSupplier A method that should return a description for this option's behavior.
     */
    public RadioOption(final Object data, final String label, final Supplier<String> descriptionSupplier)
    {
        this(data, label, descriptionSupplier, true);
    }

    /**
     * Creates a new enabled radio option with the given data, label (displayed on a radio button widget)
     * and description.
     * 
     * @param data         Arbitrary data associated with the option.
     * @param label        A label used by the associated radio button.
     * @param description  A description for this option's behavior.
     */
    public RadioOption(final Object data, final String label, final String description)
    {
        // The method reference is bound now, so a null description throws NullPointerException at
        // construction rather than later. toString returns the same string each time.
        this(data, label, description::toString, true);
    }

    /**
     * Creates a new radio option with the given data, label, and description.
     * 
     * @param data         Arbitrary data associated with the option.
     * @param label        A label used by the associated radio button.
     * @param description  A description for this option's behavior.
     * @param enabled      Whether this option is enabled.
     */
    public RadioOption(final Object data, final String label, final String description, final boolean enabled)
    {
        // Like the three-argument form, this fails at construction for a null description.
        this(data, label, description::toString, enabled);
    }

    /**
     * Convenience method that attaches a new radio button widget to the given composite, using this
     * option's {@link #getLabel label} and the given listener.
     * 
     * @param composite  Parent SWT composite.
     * @param listener   A listener receiving the selection event of the radio button.
     * @return           The newly created radio button widget.
     * @throws SWTException If this method has already been called for this option.
     */
    public Button createButton(final Composite composite, final Consumer<Object> listener)
    {
        // Each option owns at most one button, and a second call fails instead of replacing it.
        if (button != null)
        {
            // The message names the runtime class, so subclasses show their own name.
            throw new SWTException(getClass() + " radio button has already been created");
        }

        button = new Button(composite, SWT.RADIO);
        button.setText(label);
        // The listener receives the SelectionEvent, not this option's data.
        button.addSelectionListener(new RadioSelectionListener(this, listener));
        // Uses the enabled flag fixed at construction.
        button.setEnabled(enabled);

        return button;
    }

    public Button getButton()
    {
        // Null until createButton has been called.
        return button;
    }

    /**
     * @return The user-defined data associated with this option.
     */
    public Object getData()
    {
        return data;
    }

    /**
     * @return The user-defined label for this option.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * @return The description provided by the supplier specified at construction time.
     */
    public String getDescription()
    {
        // The supplier runs on every call, so the description can change between calls.
        return descriptionSupplier.get();
    }
}
