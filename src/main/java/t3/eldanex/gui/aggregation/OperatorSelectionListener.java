/*
 * Watches a stage editor's operator combo and ignores every entry except the literal Other...
 * item, which opens an input dialog and writes the answer back into the combo.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Other..." in the operator list asks for an operator name that the list does not offer.
 */
class OperatorSelectionListener extends SelectionAdapter {
    final StageEditor owner;

    OperatorSelectionListener(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!"Other...".equals(owner.operatorCombo.getText())) {
            return;
        }
        // The validator needs a leading $ and at least one more character: $unionWith passes,
        // while match or a lone $ fail.
        InputDialog dialog = new InputDialog(owner.getShell(), "Operator", "Name of the stage operator, e.g. $unionWith:",
                owner.stage.getOperator(), text -> text.startsWith("$") && text.length() > 1 ? null : "Operators start with $");
        // On cancel the stage's current operator goes back into the combo, so Other... never stays
        // as its text; accepted input is trimmed.
        owner.operatorCombo.setText(dialog.open() == Window.OK ? dialog.getValue().trim() : owner.stage.getOperator());
    }
}
