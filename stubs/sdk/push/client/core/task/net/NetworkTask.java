// Stand-in for the push client core (outside code that can't be had): a request to the push server, as a task.
package sdk.push.client.core.task.net;

import sdk.push.client.core.task.net.request.FeedbackRequest;

public class NetworkTask implements Runnable {
	final FeedbackRequest request;

	public NetworkTask(FeedbackRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		request.send();
	}
}
