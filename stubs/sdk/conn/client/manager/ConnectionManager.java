// Stand-in for the push client core (outside code that can't be had): the one connection to the push server.
// Lines of text: the client sends "<id> <body>"; an id that starts with Q is a request, answered "RESP <id> <status> <body>";
// the server sends "SESSION <id>" after a login and "PUSH <json>" for a pushed message.
package sdk.conn.client.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import sdk.push.client.core.bean.PushMessage;
import sdk.push.client.core.common.SdkConfig;
import sdk.push.client.core.common.SessionState;
import sdk.push.client.core.event.EventDispatcher;
import sdk.push.client.core.event.ServiceEvent;
import sdk.push.client.core.event.ServiceEventType;
import sdk.push.client.core.task.ConnectTask;

public class ConnectionManager {
	public static class Response {
		public final int status;
		public final String body;

		Response(int status, String body) {
			this.status = status;
			this.body = body;
		}

		public int getStatusCode() {
			return status;
		}
	}

	private static final ConnectionManager instance = new ConnectionManager();
	public int retryTime;
	public EventDispatcher dispatcher;			// where pushed messages go
	public volatile long inboundBytes, outboundBytes;
	private ConnectTask connectTask;
	private Socket socket;
	private final AtomicInteger requestId = new AtomicInteger();
	private final Map<String, SynchronousQueue<Response>> waiting = new ConcurrentHashMap<>();

	public static ConnectionManager getInstance() {
		return instance;
	}

	public void setConnectTask(ConnectTask task) {
		connectTask = task;
	}

	public void connect() {
		if (connectTask != null && !SessionState.online)
			new Thread(connectTask).start();
	}

	// logs in and reads the server's lines until the connection ends; true when the session stands
	public synchronized boolean open() {
		try {
			socket = new Socket(SdkConfig.serverHost, SdkConfig.serverPort);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			write("LOGIN " + SdkConfig.appId + " " + SdkConfig.appKey + " " + SdkConfig.packageName);
			String line = readLine(in);
			if (line == null || !line.startsWith("SESSION "))
				return false;
			SessionState.sessionId = line.substring(8);
			SessionState.online = true;
			retryTime = 0;
			new Thread(() -> read(in)).start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void read(BufferedReader in) {
		try {
			for (String line; (line = readLine(in)) != null;) {
				String[] p = line.split(" ", 4);
				if (p[0].equals("RESP")) {
					SynchronousQueue<Response> q = waiting.remove(p[1]);
					if (q != null)
						q.offer(new Response(Integer.parseInt(p[2]), p.length > 3 ? p[3] : ""), 5, TimeUnit.SECONDS);
				} else if (p[0].equals("PUSH") && dispatcher != null) {
					ServiceEvent event = new ServiceEvent();
					event.setType(ServiceEventType.message);
					event.setMessage(new PushMessage(new JSONObject(line.substring(5))));
					dispatcher.dispatch(event);
				}
			}
		} catch (Exception e) {
		}
		SessionState.online = false;
	}

	private String readLine(BufferedReader in) throws IOException {
		String line = in.readLine();
		if (line != null)
			inboundBytes += line.getBytes(StandardCharsets.UTF_8).length + 1;
		return line;
	}

	private synchronized void write(String line) throws IOException {
		byte[] b = (line + "\n").getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(b);
		out.flush();
		outboundBytes += b.length;
	}

	// sends without waiting for an answer; false when there is no session
	public boolean send(String id, Object command) {
		if (!SessionState.online)
			return false;
		try {
			write(id + " " + command);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// sends and waits for the server's answer; null when none came
	public Response request(String body) {
		String id = "Q" + requestId.incrementAndGet();
		SynchronousQueue<Response> q = new SynchronousQueue<>();
		waiting.put(id, q);
		try {
			return send(id, body) ? q.poll(5, TimeUnit.SECONDS) : null;
		} catch (InterruptedException e) {
			return null;
		} finally {
			waiting.remove(id);
		}
	}
}
