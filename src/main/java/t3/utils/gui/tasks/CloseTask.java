/*
 * Closes a CloseableWindow when a java.util.Timer fires, handing the close to AsyncUtils.asyncExec
 * instead of calling it on the timer's thread.
 */
package t3.utils.gui.tasks;

import java.util.TimerTask;

import t3.utils.swt.AsyncUtils;

class CloseTask extends TimerTask {
    final CloseableWindow dialog;

    CloseTask(CloseableWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        AsyncUtils.asyncExec(() -> dialog.close());
    }
}
