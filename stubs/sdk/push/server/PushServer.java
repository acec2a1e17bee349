// Stand-in for the push server (a server that commands other machines is not rebuilt): on loopback only, it takes the
// client's lines, answers logins ("SESSION s<n>") and requests ("RESP <id> 200 0"), keeps every line it received, and
// pushes a message to the connected client.
package sdk.push.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer implements Runnable {
	public final List<String> received = new CopyOnWriteArrayList<>();
	private final ServerSocket server;
	private volatile OutputStream client;
	private int sessions;

	public PushServer() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(this).start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket s = server.accept();
				new Thread(() -> serve(s)).start();
			}
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			for (String line; (line = in.readLine()) != null;) {
				received.add(line);
				if (line.startsWith("LOGIN ")) {
					client = out;
					write(out, "SESSION s" + (++sessions));
				} else if (line.startsWith("Q")) {
					write(out, "RESP " + line.substring(0, line.indexOf(' ')) + " 200 0");
				}
			}
		} catch (IOException e) {
		}
	}

	private synchronized void write(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	public void push(String json) throws IOException {
		write(client, "PUSH " + json);
	}

	public void close() throws IOException {
		server.close();
		if (client != null)
			client.close();
	}
}
