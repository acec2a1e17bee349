/*
 * A scheduled task that, when triggered, dispatches a start ServiceEvent through the service's
 * eventDispatcher. getTaskId returns the same fixed id, 2013425, for every instance.
 */
package com.igexin.sdk;

import sdk.push.client.core.event.ServiceEvent;
import sdk.push.client.core.event.ServiceEventType;
import sdk.push.client.core.task.timer.ScheduledTask;

class StartTimerTask extends ScheduledTask {

	final SdkMainService service;

	StartTimerTask(SdkMainService service, long timer) {
		// The timer value goes unchanged to ScheduledTask.
		super(timer);
		this.service = service;
	}

	@Override
	protected void onTrigger() {
		ServiceEvent event = new ServiceEvent();
		event.setType(ServiceEventType.start);
		this.service.eventDispatcher.dispatch(event);

	}

	@Override
	public int getTaskId() {
		return 2013425;
	}

}
