package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;

/**
 * A non-modal editor of the masking of an export unit. While it is open, previews of the unit run
 * in it, so the editor shows their outcome.
 */
public abstract class MaskingEditorGroup extends Dialog {

    protected final DataMaskingUnit unit;

    protected MaskingEditorGroup(Shell shell, DataMaskingUnit unit) {
        super(shell);
        this.unit = unit;
        // & binds tighter than |, so the style loses APPLICATION_MODAL and gains MODELESS and
        // RESIZE; the rest of the application stays usable while it is open.
        setShellStyle(getShellStyle() & ~org.eclipse.swt.SWT.APPLICATION_MODAL | org.eclipse.swt.SWT.MODELESS | org.eclipse.swt.SWT.RESIZE);
        // open returns at once instead of waiting for the shell to close.
        setBlockOnOpen(false);
    }

    /** This editor while it is open. */
    public Optional<MaskingEditorGroup> getActiveGroup() {
        // Empty before the shell is created and after it is disposed.
        Shell shell = getShell();
        return shell != null && !shell.isDisposed() ? Optional.of(this) : Optional.empty();
    }

    /** Shows the unit's masking again, after a preview ran in this editor. */
    public abstract void refresh();
}
