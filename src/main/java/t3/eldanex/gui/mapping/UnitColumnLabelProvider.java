package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

import t3.utils.ai.validation.ErrorChecker;
import t3.utils.dataset.ImportUnit;

/**
 * A column of the unit table: units whose mappings do not resolve against the source connection
 * are shown in red, with the first problem as tooltip.
 */
abstract class UnitColumnLabelProvider extends ColumnLabelProvider {
    final MainTabComposite mainTab;

    UnitColumnLabelProvider(MainTabComposite mainTab) {
        this.mainTab = mainTab;
    }

    private ErrorChecker check(Object element) {
        // Without a source connection nothing is validated, so every unit keeps the default colour
        // and has no tooltip.
        return mainTab.owner.getConnection() == null ? null : mainTab.owner.validateConfiguration(((ImportUnit) element).getTree());
    }

    @Override
    public Color getForeground(Object element) {
        // Validation runs again on every colour and tooltip request. No result is kept between
        // calls.
        ErrorChecker errors = check(element);
        return errors != null && errors.hasErrors() ? mainTab.getDisplay().getSystemColor(SWT.COLOR_RED) : null;
    }

    @Override
    public String getToolTipText(Object element) {
        ErrorChecker errors = check(element);
        // Only the first error is shown. The hasErrors test keeps get(0) off an empty list.
        return errors != null && errors.hasErrors() ? errors.getErrors().get(0).getMessage() : null;
    }
}
