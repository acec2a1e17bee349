// Stand-in for the push client core (outside code that can't be had): hands events to the service.
package sdk.push.client.core.event;

public class EventDispatcher {
	public interface Listener {
		void onEvent(ServiceEvent event);
	}

	final Listener listener;

	public EventDispatcher(Listener listener) {
		this.listener = listener;
	}

	public void dispatch(ServiceEvent event) {
		listener.onEvent(event);
	}
}
