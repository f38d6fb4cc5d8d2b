/*
 * Shows a wrapped hint and an "Open mappings" button where the mapping editor would be. The owning
 * unit tab builds this page as the second child of its stack, and the button's listener is given
 * this page.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Stands in for the mapping editor of a unit while no SQL connection is open.
 */
final class MappingsPage extends Composite {
    final MigrationFromSqlUnitTab dialog;

    MappingsPage(Composite parent, MigrationFromSqlUnitTab dialog) {
        super(parent, SWT.NONE);
        this.dialog = dialog;
        setLayout(new GridLayout(1, false));
        Label label = new Label(this, SWT.WRAP);
        label.setText("The mappings need the source SQL connection. Connect to it in the Overview tab, then open the mappings.");
        // Fills the width so the wrapped text breaks at the page's edge instead of widening the
        // page.
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button open = new Button(this, SWT.PUSH);
        open.setText("Open mappings");
        open.addSelectionListener(new OwnerMappingsListener(this));
    }
}
