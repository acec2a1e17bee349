// Stand-in for the push client core (outside code that can't be had): turns a server's answer into an error code.
package sdk.push.client.core.common;

import sdk.conn.client.manager.ConnectionManager;

public class ResponseHandler {
	private static final ResponseHandler instance = new ResponseHandler();

	public static ResponseHandler getInstance() {
		return instance;
	}

	// 0 when the server took the request, else its status
	public int handle(int requestCode, ConnectionManager.Response response, int statusCode) {
		return statusCode == 200 ? 0 : statusCode;
	}
}
