// Stand-in for the push client core (outside code that can't be had): what the timers are told of.
package sdk.push.client.core.task.timer;

public enum TimerEventType {
	NETWORK_SWITCH
}
