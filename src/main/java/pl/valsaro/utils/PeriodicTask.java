package pl.valsaro.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Scheduled runner for periodic tasks. {@link PeriodicTask#onUpdate()} will be called at fixed rates. Create PeriodicTask and act on it through
 * {@link PeriodicTask#start()} and {@link PeriodicTask#stop()} methods.
 */
public abstract class PeriodicTask {

	private final static int UPDATE = 0;
	private final int updatePeriod;

	/**
	 * Bound to the Looper of the thread that creates the task, and onUpdate() runs there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE) {
				// Scheduled before onUpdate() runs, so a stop() from onUpdate() removes it.
				scheduleUpdate(updatePeriod);
				onUpdate();
			}
		}
	};

	/**
	 * 
	 * @param updatePeriod
	 *            in milis, e.g. <code>1000</code> ms means, that this task will be ran every second
	 */
	public PeriodicTask(int updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

	/**
	 * The first onUpdate() comes one period after start(), not at once.
	 */
	public void start() {
		scheduleUpdate(updatePeriod);
	}

	public void stop() {
		// Removes the pending UPDATE message, which ends the cycle.
		handler.removeMessages(UPDATE);
	}

	public void scheduleUpdate(int millis) {
		handler.sendMessageDelayed(Message.obtain(handler, UPDATE), millis);
	}

	public abstract void onUpdate();
}
