// Stand-in for the push client core (outside code that can't be had): opens the session with the push server.
package sdk.push.client.core.task;

import sdk.conn.client.manager.ConnectionManager;
import sdk.push.client.core.common.SessionState;

public class ConnectTask implements Runnable {
	static final int MAX_RETRY = 3;

	@Override
	public void run() {
		ConnectionManager cm = ConnectionManager.getInstance();
		while (!SessionState.online && cm.retryTime < MAX_RETRY) {
			cm.retryTime++;
			if (!cm.open()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
