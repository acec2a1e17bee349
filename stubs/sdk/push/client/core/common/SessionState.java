// Stand-in for the push client core (outside code that can't be had): the state of the session with the push server.
package sdk.push.client.core.common;

public class SessionState {
	public static volatile boolean online;
	public static long lastSwitchTime;
	public static volatile String sessionId;

	public static String getSessionId() {
		return sessionId;
	}
}
