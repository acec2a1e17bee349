// Stand-in for the push client core (outside code that can't be had): the kinds of service event.
package sdk.push.client.core.event;

public enum ServiceEventType {
	start, message
}
