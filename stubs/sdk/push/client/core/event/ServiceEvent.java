// Stand-in for the push client core (outside code that can't be had): an event for the service.
package sdk.push.client.core.event;

import sdk.push.client.core.bean.PushMessage;

public class ServiceEvent {
	private ServiceEventType type;
	private PushMessage message;

	public void setType(ServiceEventType type) { this.type = type; }
	public ServiceEventType getType() { return type; }
	public void setMessage(PushMessage message) { this.message = message; }
	public PushMessage getMessage() { return message; }
}
