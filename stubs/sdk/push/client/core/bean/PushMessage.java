// Stand-in for the push client core (outside code that can't be had): a message that the push server pushed.
package sdk.push.client.core.bean;

import org.json.JSONObject;

public class PushMessage extends JsonBean {
	public PushMessage(JSONObject json) {
		super(json);
	}

	public int getResultCode() { return json.optInt("result"); }
	public long getTimestamp() { return json.optLong("timestamp"); }
	public String getMessageId() { return json.optString("messageid"); }
	public String getTaskId() { return json.optString("taskid"); }
	public String getAppId() { return json.optString("appid"); }
	public int getActionId() { return json.optInt("actionid"); }
	public String getTargetId() { return json.optString("targetid"); }
	public String getPayload() { return json.optString("payload"); }
}
