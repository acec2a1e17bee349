/*
 * Dispatches messages posted to the service by msg.what: 11000 passes an intent to handleIntent,
 * 11001 routes a broadcast intent by its action, 11002 reacts to a network change, and 11003
 * checks the stop lock file. The routed actions cover package install and removal, app bind and
 * unbind, notification clicks, install prompts, opening the messaging app, and execute requests,
 * using the dbHelper tables table_message2 and table_appinfo as records. Other what values do
 * nothing.
 */
package com.igexin.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.conn.client.manager.ConnectionManager;
import sdk.protocol.message.body.command.impl.NetworkCheckCommand;
import sdk.push.client.core.bean.ReportInfo;
import sdk.push.client.core.common.SdkConfig;
import sdk.push.client.core.common.SessionState;
import sdk.push.client.core.task.ConnectTask;
import sdk.push.client.core.task.timer.TimerEventType;
import sdk.push.client.core.task.timer.TimerManager;

class ServiceMessageHandler extends Handler {
	public void handleMessage(Message msg) {
		// This instance is fetched once for all branches. The 11000 and 11002 branches fetch it
		// again through getInstance.
		SdkMainService service = SdkMainService.getInstance();

		// The cast runs before dispatch for every what value, so msg.obj must be an Intent or null
		// even for 11002 and 11003, which do not use it.
		Intent srcIntent = (Intent) msg.obj;
		if (msg.what == 11000) {
			SdkMainService.getInstance().handleIntent(srcIntent, false);
		}

		else if (msg.what == 11001) {
			String action = srcIntent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// The data string has the form "package:com.example.app". The name is taken after
				// the first colon, and a string without a colon ends the handling.
				String packageName = srcIntent.getDataString();
				int s = packageName.indexOf(":");
				if (s != -1)
					packageName = packageName.substring(s + 1);
				else
					return;
				boolean isDelete = false;
				Cursor cursor = null;
				try {
					// A row keyed "APPINSTALL_" plus the package name marks an install to report.
					// Without a row, nothing is reported or deleted.
					cursor = service.dbHelper.query("table_message2",
							new String[] { "key" },
							new String[] { "APPINSTALL_" + packageName },
							null, null);
					if (cursor != null && cursor.moveToFirst()) {
						// This is set as soon as a row is found, so the record is deleted after
						// the try even if a later step throws and the outer catch swallows it.
						isDelete = true;
						String info = cursor.getString(cursor
								.getColumnIndex("info"));

						boolean ret = false;
						try {
							// Auto-start requires is_autostart to equal "true", ignoring case. A
							// missing key or bad JSON leaves ret false, but the install report is
							// still sent.
							JSONObject obj = new JSONObject(info);
							info = obj.getString("is_autostart");
							ret = "true".equalsIgnoreCase(info);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 安装成功上报
						String appId = cursor.getString(cursor
								.getColumnIndex("appid"));
						String messageId = cursor.getString(cursor
								.getColumnIndex("messageid"));
						String taskId = cursor.getString(cursor
								.getColumnIndex("taskid"));
						ReportInfo statInfo = new ReportInfo();
						statInfo.setAppId(appId);
						// The app key comes from SdkConfig, while the ids come from the stored
						// row.
						statInfo.setAppKey(SdkConfig.appKey);
						statInfo.setMessageId(messageId);
						statInfo.setTaskId(taskId);
						statInfo.setMsgAddress("17258000");
						service.reportAction(statInfo, "10080");

						// 判断是否自动启动，直接启动程序
						if (ret) {
							Intent intent1 = service.getPackageManager()
									.getLaunchIntentForPackage(packageName);

							// 自动启动上报
							service.reportAction(statInfo, "10090");

							// A running app is launched through a PendingIntent, and its
							// cancellation is ignored. Otherwise startActivity is called directly
							// from the service.
							if (service.isAppRunning(packageName)) {
								PendingIntent pi = PendingIntent.getActivity(
										service, 0, intent1,
										PendingIntent.FLAG_UPDATE_CURRENT);
								try {
									pi.send();
								} catch (PendingIntent.CanceledException e) {
								}
							} else {
								service.startActivity(intent1);
							}
						}
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null)
						cursor.close();
				}

				// 清空安装消息
				if (isDelete) {
					// The delete uses the same key as the query and runs after the cursor has been
					// closed.
					service.dbHelper.delete("table_message2",
							new String[] { "key" },
							new String[] { "APPINSTALL_" + packageName });
				}
			}

			else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				String packageName = srcIntent.getDataString();
				int s = packageName.indexOf(":");
				if (s != -1)
					packageName = packageName.substring(s + 1);
				else
					return;
				// Removal unbinds only when a non-empty app id is recorded for the package.
				String appId = service.getAppIdByPackageName(packageName);
				if (appId != null && !"".equals(appId)) {
					service.unbindApp(appId);
				}
			}

			else if ("com.gexin.action.bind".equals(action)) {
				Bundle b = srcIntent.getExtras();
				// The extra is read as "appID" with a capital D, unlike the "appId" extra of the
				// install action. Binding happens only when table_appinfo already has a row for
				// that id, so unknown ids are ignored; unbind below follows the same rule.
				String appId = b.getString("appID");
				Cursor cursor = null;
				try {
					cursor = service.dbHelper.query("table_appinfo",
							new String[] { "appid" },
							new String[] { appId }, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						service.bindApp(appId);
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null)
						cursor.close();
				}
			}

			else if ("com.gexin.action.unbind".equals(action)) {
				Bundle b = srcIntent.getExtras();
				String appId = b.getString("appID");
				Cursor cursor = null;
				try {
					cursor = service.dbHelper.query("table_appinfo",
							new String[] { "appid" },
							new String[] { appId }, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						service.unbindApp(appId);
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null)
						cursor.close();
				}
			}

			else if (service.getPackageName().equals(action)) {
				Bundle d = srcIntent.getExtras();
				String msgId = d.getString("msgId");
				String groupId = d.getString("groupId");
				int actionId = d.getInt("nextActionId");
				int nid = d.getInt("notifID");
				String jsonobjstr = d.getString("jsonobjstr");
				((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(nid);
				service.handleNotificationAction(groupId, msgId,
						String.valueOf(actionId), jsonobjstr);
			}

			else if ("com.igexin.sdk.action.INSTALL".equals(action)) {
				Bundle extras = srcIntent.getExtras();
				String appId = extras
						.getString("appId");
				// Only install intents for the app id in SdkConfig are handled; others are dropped
				// without a report.
				if (SdkConfig.appId.equals(appId)) {
					String appKey = extras
							.getString("appKey");
					String messageId = extras
							.getString("messageId");
					String taskId = extras
							.getString("taskId");
					String msgAddress = extras
							.getString("msgAddress");
					ReportInfo statInfo = new ReportInfo();
					statInfo.setAppId(appId);
					statInfo.setAppKey(appKey);
					statInfo.setMessageId(messageId);
					statInfo.setTaskId(taskId);
					statInfo.setMsgAddress(msgAddress);
					service.reportAction(statInfo, "10070");
					Uri uri = Uri.parse(extras
							.getString("uri"));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					// NEW_TASK is needed because the activity is started from a service context,
					// not from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
				}
			}

			else if ("com.igexin.sdk.action.mmssms".equals(action)) {
				Bundle extras = srcIntent.getExtras();
				int nid = extras.getInt("notifID");
				NotificationManager nm = (NotificationManager) service
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(nid);
				// Opens the messaging app by MIME type after cancelling its notification.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setType("vnd.android-dir/mms-sms");
				service.startActivity(intent);
			}

			else if ("com.igexin.sdk.action.execute".equals(action)) {
				Bundle extras = srcIntent.getExtras();
				String taskid = extras.getString("taskid");
				String messageid = extras.getString("messageid");
				String appid = extras.getString("appid");
				String pkgname = extras.getString("pkgname");
				String jsonobjstr = extras.getString("jsonobjstr");
				if (service != null) {
					// The key "EXEC_" plus taskid deduplicates execute requests, so a task whose
					// key is already in table_message2 is not run again.
					String key = "EXEC_" + taskid;
					ContentValues cv = new ContentValues();
					cv.put("taskid", taskid);
					cv.put("appid", appid);
					cv.put("key", key);
					Time t = new Time();
					t.setToNow();
					// format2445 output begins with year, month and day, so the first eight
					// characters keep only the date.
					cv.put("createtime",
							t.format2445().substring(0, 8));
					Cursor cursor = null;
					try {
						cursor = service.dbHelper.query("table_message2",
								new String[] { "key" },
								new String[] { key }, null, null);
						if (cursor != null) {
							if (cursor.getCount() == 0) {
								// The record is inserted before the package check, so a task
								// addressed to another package is marked as seen here even though
								// nothing is started.
								service.dbHelper.insert("table_message2", cv);
								if (!pkgname.equals(service.getPackageName()))
									return;
								if (messageid != null && taskid != null) {
									// The service restarts itself with an explicit intent whose
									// "action" extra carries the execute action. This happens only
									// when messageid and taskid are both present.
									Intent i = new Intent(service
											.getApplicationContext(),
											SdkMainService.class);
									i.putExtra("action", "com.igexin.sdk.action.execute");
									i.putExtra("taskid", taskid);
									i.putExtra("messageid", messageid);
									i.putExtra("jsonobjstr", jsonobjstr);
									service.getApplicationContext().startService(i);
								}
							}
						}
					} catch (Exception e) {

					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
			}
		}

		else if (msg.what == 11002) {
			if (ConnectionManager.getInstance() != null) {
				// Timers are told of the network switch before any reconnect or check.
				TimerManager.getInstance().notifyEvent(TimerEventType.NETWORK_SWITCH);
				if (!SessionState.online) {
					// While offline, the retry counter resets to 0 and a new connect task is
					// started, but only when the service, its executor and the service context all
					// exist.
					service.getConnector().retryTime = 0;
					if (SdkMainService.getInstance() != null && SdkMainService.getInstance().taskExecutor != null
							&& SdkMainService.getServiceContext() != null) {
						ConnectionManager.getInstance().setConnectTask(new ConnectTask());
						ConnectionManager.getInstance().connect();
					}
				} else {
					// While online, a check is sent at most once per 5000 ms. For example, with
					// lastSwitchTime at 10000, a switch at 14000 sends nothing, and one at 15001
					// sends a check and stores 15001. The timestamp updates even if the null
					// checks then fail and nothing is sent.
					if (System.currentTimeMillis() - SessionState.lastSwitchTime > 5000) {
						SessionState.lastSwitchTime = System.currentTimeMillis();
						if (SdkMainService.getInstance() != null && SdkMainService.getInstance().taskExecutor != null
								&& SdkMainService.getServiceContext() != null) {
							// The check command is sent under an id made of "H-" plus the current
							// session id.
							SdkMainService.getInstance().getConnector().send("H-" + SessionState.getSessionId(), new NetworkCheckCommand());
						}
					}

				}

			}
		}

		else if (msg.what == 11003) {
			StopLockFile slf = new StopLockFile(service);
			slf.lockExists();
		}
	}
}
