package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutRegistry;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

/**
 * A text widget followed by two buttons: one asks the supplier for a path and loads it into the text
 * widget, the other applies the current path. Every change of the text is passed to the consumer.
 */
public final class PathChooserField extends Composite
{
    /**
     * The text widget used in this field chooser. It will display the path of the selected file.
     */
    final Text text;

    /**
     * Package-private so that the picker listener can write it directly. Otherwise it mirrors the
     * text through the modify listener.
     */
    String value;

    /**
     * Creates a new field chooser instance with the given supplier for text data.
     * 
     * @param parent        the parent composite
     * @param consumer      consumer for entered text data
     * @param applyConsumer consumer called when the current path is applied
     * @param supplier      supplier of the path picked by the user, or {@code null}
     */
    public PathChooserField(final Composite parent, final Consumer<String> consumer, final Consumer<String> applyConsumer,
                            final Supplier<String> supplier)
    {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create().columns(2).build());
        setLayoutData(GridDataBuilder.fill().grab(true, false).build());

        text = (Text)WidgetFactory.TEXT.createWidget(this);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        final var shortcutRegistry = new ShortcutRegistry();
        // Enter hands the current value to applyConsumer. This is separate from the consumer that
        // sees each text change.
        shortcutRegistry.bindKeyCode(SWT.CR).execute(() -> applyConsumer.accept(value));
        ActionBinder.attach(text, shortcutRegistry);
        text.addModifyListener(event -> {
            value = text.getText();
            consumer.accept(value);
        });
        // Initialised from the new widget so that getValue and the apply paths do not start with
        // null.
        value = text.getText();

        final var toolBar = (ToolBar)WidgetFactory.TOOLBAR.createWidget(this);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());

        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconPaths.getImage(IconNames.FilePicker));
        item.setToolTipText("Opens a file/directory chooser dialog");
        // The picker button both loads the chosen path and applies it.
        item.addSelectionListener(new PathChooserListener(this, supplier, applyConsumer));

        item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText("Applies the currently selected path");
        item.setImage(IconPaths.getImage(IconNames.Tick));
        // The tick button applies the current value as is, even when nothing changed since the
        // last apply.
        item.addSelectionListener(new ApplyPathListener(this, applyConsumer));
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
        // setText fires the modify listener, so the consumer sees this value, but applyConsumer is
        // not called. The value must not be null.
        this.value = value;
        text.setText(value);
    }

    public void focus()
    {
        text.setFocus();
    }
}
