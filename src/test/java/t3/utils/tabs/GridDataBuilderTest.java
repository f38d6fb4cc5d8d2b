/*
 * Checks GridDataBuilder: a control that grabs space in both directions fills its cell, and an
 * explicit alignment survives grab. Grab alone sets FILL only on the grabbed axis, while the
 * swtDefaults chain keeps BEGINNING. The layout test needs a live SWT display and disposes its
 * shell in finally.
 */
package t3.utils.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class GridDataBuilderTest {

    @Test
    void grabbedControlFillsItsCell() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new GridLayout());
            Composite content = new Composite(shell, SWT.NONE);
            content.setLayoutData(GridDataBuilder.create().grab(true, true).build());
            shell.setSize(400, 300);
            shell.layout(true);
            Rectangle area = shell.getClientArea();
            // GridLayout's default margins are 5 pixels on each side, so the filled cell is 10
            // pixels smaller than the client area in each direction.
            assertEquals(area.width - 10, content.getSize().x);
            assertEquals(area.height - 10, content.getSize().y);
        } finally {
            shell.dispose();
        }
    }

    @Test
    void explicitAlignmentAndJFaceDefaultsKeepTheirAlignment() {
        GridData aligned = GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).grab(true, true).build();
        assertEquals(SWT.LEFT, aligned.horizontalAlignment);
        assertEquals(SWT.TOP, aligned.verticalAlignment);
        GridData half = GridDataBuilder.create().grab(true, false).build();
        assertEquals(SWT.FILL, half.horizontalAlignment);
        assertEquals(SWT.CENTER, half.verticalAlignment);
        assertEquals(SWT.BEGINNING, GridDataBuilder.swtDefaults().grab(true, false).create().horizontalAlignment);
    }
}
