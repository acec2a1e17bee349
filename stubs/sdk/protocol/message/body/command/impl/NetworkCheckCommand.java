// Stand-in for the push client core (outside code that can't be had): asks the server whether the session still stands.
package sdk.protocol.message.body.command.impl;

public class NetworkCheckCommand {
	@Override
	public String toString() {
		return "NETCHECK";
	}
}
