package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.widgets.Display;

import t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.MaskingEditorGroup;

/**
 * Runs a masking preview inside an open masking editor, which shows its outcome when it ends.
 */
public final class MaskingTaskRunner {

    private MaskingTaskRunner() {
    }

    public static void runInGroup(MaskingEditorGroup group, Runnable task) {
        try {
            task.run();
        } finally {
            // The editor refresh is queued on the UI thread even when the task throws; the
            // exception still reaches the caller.
            Display.getDefault().asyncExec(group::refresh);
        }
    }
}
