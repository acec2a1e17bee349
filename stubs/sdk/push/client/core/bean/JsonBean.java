// Stand-in for the push client core (outside code that can't be had): a bean kept as the JSON that goes on the wire.
package sdk.push.client.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBean {
	final JSONObject json;

	JsonBean(JSONObject json) {
		this.json = json;
	}

	void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
