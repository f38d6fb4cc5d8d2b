/*
 * Timer task run every 500 ms by startUpdateTimer; each run flushes any pending builder update
 * without forcing.
 */
package app.eldanex.gui;

import java.util.TimerTask;

class VisualQueryUpdateTask extends TimerTask {
	final BaseCollectionTab owner;

	VisualQueryUpdateTask(BaseCollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.applyPendingUpdate(false);
	}
}
