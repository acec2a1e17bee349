// Stand-in for the push client core (outside code that can't be had): the client's settings.
package sdk.push.client.core.common;

public class SdkConfig {
	public static String appId;
	public static String appKey;
	public static String packageName;
	// the setting that points the client at the push server: the stand-in on this machine's loopback
	public static String serverHost = "127.0.0.1";
	public static int serverPort = 5225;
}
