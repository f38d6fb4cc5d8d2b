/*
 * A path text field laid out in four columns: the text widget, a placeholder icon, an arrow label
 * that opens a menu of date/time tokens plus a reset entry, and a picker button. Every text change
 * runs validate through ValidationListener. A value passes only if NameValidator accepts it as a
 * path and the optional validator agrees. Valid values reach the consumer, and validity listeners
 * hear the outcome either way. The helper listeners in this package work through the
 * package-private text, menuLabel, insertionMarker and defaultSupplier fields.
 */
package app.utils.gui;

import t3.utils.gui.ColorCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import mongo.utils.NameValidator;
import t3.utils.importexport.DateTokens;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

/**
 * Validated text field component.
 */
public final class ValidatedTextField extends Composite
{
    /**
     * Background applied to the text widget when the text has an invalid input.
     */
    public static final Color invalidBackground =
        Theme.getColor("invalid-target-background", ColorCache.getColor(145, 94, 94));

    /**
     * Background applied to the text widget when the text has a valid input.
     */
    public static final Color validBackground =
        ThemeManager.CURRENT.isDarkTheme() ? Theme.getColor("primary-background", ColorCache.getColor(41, 41, 41))
                        : Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

    /**
     * Last validation result; starts true, so an untouched field counts as valid until its text
     * first changes.
     */
    private final AtomicBoolean valid = new AtomicBoolean(true);

    private final List<Consumer<Boolean>> validityListeners = new ArrayList<>();

    /**
     * Receive the rejected text on each failed validation, while validity listeners receive only
     * the boolean.
     */
    private final List<Consumer<String>> invalidListeners = new ArrayList<>();

    private final String defaultError = NameValidator.PATH_RULES_ALT;

    private final Color originalBackground;

    /**
     * Text widget where the user is expected to enter their input.
     */
    final Text text;

    private final ToolItem pickerItem;

    /**
     * Used by the reset menu entry; a null result changes nothing because setValue ignores null.
     */
    final Supplier<String> defaultSupplier;

    private Label placeholderLabel;

    /**
     * Package-private so the menu listener can place the menu below it.
     */
    Label menuLabel;

    private Consumer<String> valueConsumer;

    private Optional<Function<String, Boolean>> validator = Optional.empty();

    /**
     * When set, the token menu entries insert before each occurrence of this marker while the text
     * widget lacks focus.
     */
    Optional<String> insertionMarker = Optional.empty();

    private Optional<String> errorMessage = Optional.empty();

    /**
     * Creation order sets the grid's column order: text, the two labels made by createMenu, then
     * the picker toolbar.
     */
    public ValidatedTextField(final Composite parent, final Consumer<String> consumer, final Supplier<String> supplier,
                     final Supplier<String> defaultValueSupplier)
    {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create().columns(4).build());
        setLayoutData(GridDataBuilder.fill().grab(true, false).build());

        this.valueConsumer = consumer;
        this.defaultSupplier = defaultValueSupplier;
        originalBackground = parent.getBackground();

        text = new Text(this, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        createMenu(this);

        final var tb = (ToolBar)WidgetFactory.TOOLBAR.createWidget(this);
        tb.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());

        pickerItem = new ToolItem(tb, SWT.PUSH);
        pickerItem.setImage(IconPaths.getImage(IconNames.FilePicker));
        pickerItem.addSelectionListener(new FieldPickerListener(this, supplier));

        // No validation runs at construction, so the consumer hears nothing until the text first
        // changes.
        text.addModifyListener(new ValidationListener(this));
    }
    
    public boolean isValid()
    {
        return valid.get();
    }

    /**
     * @return the current text value
     */
    public String getValue()
    {
        return text.getText();
    }

    /**
     * Sets the text widget content to the given string.
     */
    public void setValue(final String value)
    {
        // A null from a picker or default supplier therefore leaves both the text and the validity
        // state untouched.
        if (value == null)
        {
            return;
        }

        // setText fires the modify listener, which validates the new text and, if it is valid,
        // passes it to the consumer.
        text.setText(value);
    }

    @Override
    public void setEnabled(final boolean isEnabled)
    {
        super.setEnabled(isEnabled);
        text.setEnabled(isEnabled);
        pickerItem.setEnabled(isEnabled);
        placeholderLabel.setEnabled(isEnabled);
        menuLabel.setEnabled(isEnabled);
    }

    public void moveCaretToEnd()
    {
        text.setSelection(text.getText().length());
    }

    /**
     * Null clears the validator, leaving only the path check; the current text is not re-checked
     * until it next changes.
     */
    public void setValidator(final Function<String, Boolean> validator)
    {
        this.validator = Optional.ofNullable(validator);
    }

    public void setErrorMessage(final String error)
    {
        this.errorMessage = Optional.ofNullable(error);
    }

    public void setInsertionMarker(final String marker)
    {
        this.insertionMarker = Optional.ofNullable(marker);
    }

    public void addTextListener(final ModifyListener listener)
    {
        if (AsyncUtils.isDisposed(text))
        {
            return;
        }

        text.addModifyListener(listener);
    }

    public void addValidityListener(final Consumer<Boolean> listener)
    {
        validityListeners.add(listener);
    }

    public void addInvalidListener(final Consumer<String> listener)
    {
        invalidListeners.add(listener);
    }

    /**
     * An out-of-range caret becomes 0, so the token goes at the start: text "abc" with position 7
     * yields the token followed by "abc". The caret then lands after the token, e.g. position 1
     * with a 4-character token gives caret 5.
     */
    final void insertAt(final String date, int caretPos)
    {
        if (caretPos < 0 || caretPos > text.getText().length())
        {
            caretPos = 0;
        }

        var sb = new StringBuilder(text.getText());
        sb = sb.insert(caretPos, date);

        var newText = sb.toString();
        text.setText(newText);
        if (caretPos + date.length() <= newText.length())
        {
            text.setSelection(caretPos + date.length());
        }
    }

    /**
     * Builds the popup menu with three token entries and a reset entry, and adds the two icon
     * labels to the given parent; only the arrow label opens the menu.
     */
    private void createMenu(final Composite parent)
    {
        final Menu menu = new Menu(getShell());

        MenuItem item = new MenuItem(menu, SWT.NONE);
        item.setText("Date and time - " + DateTokens.DATETIME);
        item.addSelectionListener(new InsertDateTimeListener(this));

        item = new MenuItem(menu, SWT.NONE);
        item.setText("Date - " + DateTokens.DATE);
        item.addSelectionListener(new InsertDateListener(this));

        item = new MenuItem(menu, SWT.NONE);
        item.setText("Time - " + DateTokens.TIME);
        item.addSelectionListener(new InsertTimeListener(this));

        item = new MenuItem(menu, SWT.NONE);
        item.setText("Reset to default");
        item.addSelectionListener(new ResetDefaultListener(this));

        placeholderLabel = new Label(parent, SWT.NONE);
        placeholderLabel.setImage(IconPaths.getImage(IconNames.PlaceholderAdd));

        menuLabel = new Label(parent, SWT.NONE);
        menuLabel.setImage(IconPaths.getImage(IconNames.ExpandDown));
        menuLabel.addMouseListener(new MenuOpenListener(this, menu));
        menuLabel.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
    }

    /**
     * The selection start equals the caret when nothing is selected; any exception, such as from a
     * disposed widget, yields 0.
     */
    final int getCaretPosition()
    {
        try
        {
            return text.getSelection().x;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Checks the value as a path and with the optional validator, updates the widget and notifies
     * the listeners.
     */
    final void validate(final String value)
    {
        if (AsyncUtils.isDisposed(text))
        {
            return;
        }

        // Without a validator this second test always passes, so only the path rule decides.
        final Function<String, Boolean> test = validator.orElse((val) -> true);

        // Because || short-circuits, the custom validator is called only for values that are
        // already valid paths.
        if (!NameValidator.isValidPath(value) || !test.apply(value))
        {
            text.setBackground(invalidBackground);
            text.setToolTipText(errorMessage.orElse(defaultError));
            valid.set(false);
            validityListeners.forEach(listener -> listener.accept(false));
            // The consumer is skipped on failure, so it keeps the last valid value it received.
            invalidListeners.forEach(listener -> listener.accept(value));

            return;
        }

        text.setBackground(validBackground);
        text.setToolTipText(value);
        // The consumer runs before valid is set, so a consumer that calls isValid while the field
        // recovers from an invalid state still sees false.
        valueConsumer.accept(value);
        valid.set(true);
        validityListeners.forEach(listener -> listener.accept(true));
    }
}
