// Stand-in for the push client core (outside code that can't be had): what a report to the push server names.
package sdk.push.client.core.bean;

import org.json.JSONObject;

public class ReportInfo extends JsonBean {
	public ReportInfo() {
		super(new JSONObject());
	}

	public void setAppId(String v) { put("appid", v); }
	public void setAppKey(String v) { put("appkey", v); }
	public void setMessageId(String v) { put("messageid", v); }
	public void setTaskId(String v) { put("taskid", v); }
	public void setMsgAddress(String v) { put("address", v); }
}
