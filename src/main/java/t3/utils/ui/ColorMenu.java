package t3.utils.ui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** The "Choose Color" and "Reset Color" entries of a context menu. */
public final class ColorMenu {

    private ColorMenu() {
    }

    /**
     * Adds the entries; the chooser starts at the current colour, and the chosen colour (null on
     * reset) goes to the consumer.
     */
    public static void add(Menu menu, Consumer<Color> onColor, Supplier<Color> current) {
        // The separator sets the colour entries apart from the entries already in the menu.
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem choose = new MenuItem(menu, SWT.PUSH);
        choose.setText("Choose C&olor...");
        choose.addListener(SWT.Selection, e -> {
            ColorDialog d = new ColorDialog(menu.getShell());
            Color c = current.get();
            // With no current colour, the dialog opens at its own default.
            if (c != null) {
                d.setRGB(c.getRGB());
            }
            RGB rgb = d.open();
            // A cancelled dialog returns null; the consumer is then not called.
            if (rgb != null) {
                // A new Color is created for each choice.
                onColor.accept(new Color(menu.getDisplay(), rgb));
            }
        });
        MenuItem reset = new MenuItem(menu, SWT.PUSH);
        reset.setText("Reset Color");
        // null tells the consumer to reset the colour.
        reset.addListener(SWT.Selection, e -> onColor.accept(null));
    }
}
