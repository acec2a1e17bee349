// Stand-in for the push client core (outside code that can't be had): the feedback on a pushed message.
package sdk.push.client.core.bean;

import org.json.JSONObject;

public class FeedbackData extends JsonBean {
	public FeedbackData() {
		super(new JSONObject());
	}

	public void setResultCode(int v) { put("result", v); }
	public void setTimestamp(long v) { put("timestamp", v); }
	public void setMessageId(String v) { put("messageid", v); }
	public void setFeedbackType(int v) { put("type", v); }
	public void setTaskId(String v) { put("taskid", v); }
	public void setAppId(String v) { put("appid", v); }
	public void setActionId(String v) { put("actionid", v); }
}
