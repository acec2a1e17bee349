// Stand-in for the push client core (outside code that can't be had): a task that fires once after its time.
package sdk.push.client.core.task.timer;

import java.util.TimerTask;

public abstract class ScheduledTask extends TimerTask {
	final long timer;

	public ScheduledTask(long timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		TimerManager.getInstance().remove(this);
		onTrigger();
	}

	protected abstract void onTrigger();

	public abstract int getTaskId();
}
