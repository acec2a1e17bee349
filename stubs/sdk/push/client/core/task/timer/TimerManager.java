// Stand-in for the push client core (outside code that can't be had): schedules the client's timed tasks.
package sdk.push.client.core.task.timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class TimerManager {
	private static final TimerManager instance = new TimerManager();
	private final Timer timer = new Timer(true);
	private final Map<Integer, ScheduledTask> tasks = new HashMap<>();

	public static TimerManager getInstance() {
		return instance;
	}

	// a task replaces the waiting one with its id
	public synchronized void add(ScheduledTask task) {
		ScheduledTask old = tasks.put(task.getTaskId(), task);
		if (old != null)
			old.cancel();
		timer.schedule(task, task.timer);
	}

	synchronized void remove(ScheduledTask task) {
		tasks.remove(task.getTaskId(), task);
	}

	// a network switch fires the waiting tasks now
	public void notifyEvent(TimerEventType type) {
		ArrayList<ScheduledTask> waiting;
		synchronized (this) {
			waiting = new ArrayList<>(tasks.values());
		}
		for (ScheduledTask task : waiting) {
			if (task.cancel())
				task.run();
		}
	}
}
