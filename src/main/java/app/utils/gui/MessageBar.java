/*
 * A two-column composite: an icon label filled through IconPaths and a Link whose anchor clicks go
 * to the given handler. Fill layout data is set only when the parent uses a GridLayout, so the bar
 * can also sit in parents with other layouts.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

/**
 * A status line: an icon and a message whose links (&lt;a&gt;...&lt;/a&gt;) call the click handler.
 */
public class MessageBar extends Composite
{
    private final Label icon;

    private final Link message;

    public MessageBar(final Composite parent, final String text, final IconNames iconName,
                      final Consumer<SelectionEvent> onClick)
    {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.createCompact().columns(2).build());
        if (parent.getLayout() instanceof org.eclipse.swt.layout.GridLayout)
        {
            setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        }
        icon = new Label(this, SWT.NONE);
        message = new Link(this, SWT.NONE);
        message.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        // Only widgetSelected is forwarded; for a Link, the event's text holds the clicked
        // anchor's href, or its text when it has none.
        message.addSelectionListener(org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(onClick));
        setIcon(iconName);
        setMessage(text);
    }

    public void setIcon(final IconNames iconName)
    {
        icon.setImage(IconPaths.getImage(iconName));
    }

    public void setMessage(final String text)
    {
        message.setText(text);
        // Re-lays out so the Link is measured again for the new message.
        layout(true);
    }
}
