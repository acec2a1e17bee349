// Stand-in for the push client core (outside code that can't be had): runs the client's tasks.
package sdk.push.client.core.task;

public class TaskExecutor {
	// runs the task in the calling thread when wait is set, else on a thread of its own
	public boolean execute(Runnable task, boolean wait, boolean daemon) {
		if (wait) {
			task.run();
		} else {
			Thread t = new Thread(task);
			t.setDaemon(daemon);
			t.start();
		}
		return true;
	}
}
