/*
 * Builds a feedback record of type 3 from a push message and runs it as a network task through the
 * service's task executor. Only when execute returns true and the request reports success is the
 * response handled, the outcome reported with code 2, and, for messages whose result code is 0,
 * the message passed to handleFeedback.
 */
package com.igexin.sdk;

import sdk.push.client.core.bean.FeedbackData;
import sdk.push.client.core.bean.PushMessage;
import sdk.push.client.core.common.ResponseHandler;
import sdk.push.client.core.task.net.NetworkTask;
import sdk.push.client.core.task.net.request.FeedbackRequest;

class MessageSendTask implements Runnable {

	final SdkMainService service;
	final PushMessage message;
	final String appId;
	final String taskId;

	MessageSendTask(SdkMainService service, PushMessage message, String appId,
			String taskId) {
		this.service = service;
		this.message = message;
		this.appId = appId;
		this.taskId = taskId;
	}

	@Override
	public void run() {
		FeedbackData feedback = new FeedbackData();
		feedback.setResultCode(message.getResultCode());
		feedback.setTimestamp(message.getTimestamp());
		feedback.setMessageId(message.getMessageId());
		feedback.setFeedbackType(3);
		feedback.setTaskId(message.getTaskId());
		feedback.setAppId(message.getAppId());
		feedback.setActionId(String.valueOf(message.getActionId()));
		// The request is addressed by the message's target id, with the feedback record as its
		// body.
		FeedbackRequest task = new FeedbackRequest(message.getTargetId(), feedback);
		NetworkTask nt = new NetworkTask(task);
		if (service.taskExecutor.execute(nt, true, false)) {
			if (task.succeeded) {
				// The code returned by ResponseHandler is passed as the report's error. The
				// report's appId and taskId come from the constructor, not from the message.
				int error = ResponseHandler.getInstance().handle(
						task.requestCode,
						task.response,
						task.response.getStatusCode());
				service.reportResult(2, error, appId, taskId);
				// This checks the message's own result code, not the handled error, so
				// handleFeedback can run even when the response handling returned an error.
				if (message.getResultCode() == 0) {
					service.handleFeedback(message);
				}
			}
		}
	}

}
