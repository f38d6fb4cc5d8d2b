/*
 * Timer task that measures the time since its start and posts an elapsed-time update to the window
 * on the UI thread through AsyncUtils. The queued update is dropped if the task is no longer
 * listed in TimerRegistry.activeTasks when it runs.
 */
package t3.utils.timer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimerTask;

import t3.utils.gui.ScheduledWindow;
import t3.utils.swt.AsyncUtils;

class ElapsedTimerTask extends TimerTask {

	final LocalDateTime startTime;
	final ScheduledWindow target;

	ElapsedTimerTask(LocalDateTime startTime, ScheduledWindow target) {
		super();
		this.startTime = startTime;
		this.target = target;
	}

	@Override
	public void run() {
		// Both local times are converted with the same UTC offset, so the difference is just the
		// wall-clock gap between them in milliseconds.
		long elapsed = LocalDateTime.now().toInstant(ZoneOffset.UTC).toEpochMilli()
				- startTime.toInstant(ZoneOffset.UTC).toEpochMilli();
		// The task and window are captured in locals so the queued lambda can check registration
		// and update the right window.
		ElapsedTimerTask me = this;
		ScheduledWindow window = target;
		AsyncUtils.asyncExec(target, () -> {
			// the task may have been removed while the update was queued
			if (!TimerRegistry.activeTasks.containsKey(me))
				return;

			window.updateElapsedTime(Duration.ofMillis(elapsed), false);
		});
	}
}
