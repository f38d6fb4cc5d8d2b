package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

/**
 * A text widget with a file-picker button at its right. Clicking the button asks the supplier for a
 * value; a non-null value is loaded into the text widget, and every change of the text is passed to
 * the consumer.
 */
public final class CsvFileChooser extends Composite
{
    /**
     * The text widget used in this field chooser. It will display the path of the selected file.
     */
    final Text text;

    /**
     * Kept as a field so setPickerEnabled and setEnabled can toggle the button, and so a click on
     * a read-only text can fire the button's listeners.
     */
    private final ToolItem pickerItem;

    /**
     * Mirrors the text content. The modify listener and setValue update it, and getValue returns
     * it without reading the widget.
     */
    private String value;

    private boolean showTooltip;

    /**
     * Creates a new field chooser instance with the given supplier for text data.
     * @param parent     the parent composite
     * @param consumer   consumer for entered text data
     * @param supplier   supplier of the value picked by the user, or {@code null}
     * @param readOnly   whether the text widget is read-only; clicking it then opens the picker
     */
    public CsvFileChooser(final Composite parent, final Consumer<String> consumer, final Supplier<String> supplier,
                          final boolean readOnly)
    {
        this(parent, consumer, supplier, readOnly, false);
    }

    /**
     * Creates a new field chooser instance with the given supplier for text data.
     * @param parent      the parent composite
     * @param consumer    consumer for entered text data
     * @param supplier    supplier of the value picked by the user, or {@code null}
     * @param readOnly    whether the text widget is read-only; clicking it then opens the picker
     * @param showTooltip whether the value set via {@link #setValue} is also shown as tooltip
     */
    public CsvFileChooser(final Composite parent, final Consumer<String> consumer, final Supplier<String> supplier,
                          final boolean readOnly, final boolean showTooltip)
    {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create().columns(2).build());
        setLayoutData(GridDataBuilder.fill().grab(true, false).build());

        this.showTooltip = showTooltip;

        // With readOnly the user cannot type, so the picker becomes the only way to change the
        // text.
        text = new Text(this, readOnly ? SWT.BORDER | SWT.READ_ONLY : SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        // Runs for typed changes and also for setValue, because Text.setText fires a modify event.
        // The consumer therefore sees every programmatic value too.
        text.addModifyListener(event -> {
            value = text.getText();
            consumer.accept(value);
        });
        // Set once from the new widget so that getValue does not return null before the first
        // change.
        value = text.getText();

        final var tb = (ToolBar)WidgetFactory.TOOLBAR.createWidget(this);
        tb.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());

        pickerItem = new ToolItem(tb, SWT.PUSH);
        pickerItem.setImage(pickerIcon());
        pickerItem.addSelectionListener(new WidgetPickerListener(this, supplier));

        if (readOnly)
        {
            // In read-only mode, releasing the mouse over the text acts like pressing the picker
            // button. It runs the same selection listeners, including the supplier call.
            text.addListener(SWT.MouseUp, event -> pickerItem.notifyListeners(SWT.Selection, null));
        }
    }

    /**
     * Creates a new field chooser instance with the given supplier for text data.
     * @param parent     the parent composite
     * @param consumer   consumer for entered text data
     * @param supplier   supplier of the value picked by the user, or {@code null}
     */
    public CsvFileChooser(final Composite parent, final Consumer<String> consumer, final Supplier<String> supplier)
    {
        this(parent, consumer, supplier, false);
    }

    /**
     * Toggles only the picker button. The text keeps its own enabled state.
     */
    public void setPickerEnabled(final boolean enabled)
    {
        pickerItem.setEnabled(enabled);
    }

    /**
     * @return the current text value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the text widget content to the given string.
     */
    public void setValue(final String value)
    {
        // Must not be null, because Text.setText rejects null. The modify listener then overwrites
        // value again with the widget's text.
        this.value = value;
        text.setText(value);

        // The tooltip follows only values set through here, not typed text.
        if (showTooltip)
        {
            text.setToolTipText(value);
        }
    }

    public void focus()
    {
        text.setFocus();
    }
    
    private static Image pickerIcon()
    {
        return IconPaths.getImage(IconNames.FilePicker);
    }

    @Override
    public void setEnabled(final boolean isEnabled)
    {
        super.setEnabled(isEnabled);
        text.setEnabled(isEnabled);
        // Text and button are disabled explicitly, in addition to the composite itself.
        pickerItem.setEnabled(isEnabled);
    }

    public void moveCaretToEnd()
    {
        // Places the caret after the last character of the mirrored value.
        text.setSelection(value.length());
    }
}
