// Stand-in for the push client core (outside code that can't be had): sends a message's feedback and keeps the answer.
package sdk.push.client.core.task.net.request;

import sdk.conn.client.manager.ConnectionManager;
import sdk.push.client.core.bean.FeedbackData;

public class FeedbackRequest {
	public static final int REQUEST_CODE = 3;
	final String targetId;
	final FeedbackData data;
	public boolean succeeded;
	public int requestCode = REQUEST_CODE;
	public ConnectionManager.Response response;

	public FeedbackRequest(String targetId, FeedbackData data) {
		this.targetId = targetId;
		this.data = data;
	}

	public void send() {
		response = ConnectionManager.getInstance().request("FEEDBACK " + targetId + " " + data);
		succeeded = response != null;
	}
}
