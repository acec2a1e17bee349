// Stand-in for the web servers that hold the apps' logos and APKs (outside, not to be had): the JDK's HTTP server on
// loopback only, serving the files it is given. A file whose path ends with hold stops at its half until gate lets it go on.
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class FileServer {
	private final HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final Semaphore gate = new Semaphore(0);
	public volatile String hold = null;

	public FileServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	// the file's URL
	public String put(String path, byte[] data) {
		files.put(path, data);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] data = files.get(exchange.getRequestURI().getPath());
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			boolean held = hold != null && exchange.getRequestURI().getPath().endsWith(hold);
			int half = held ? data.length / 2 : data.length;
			out.write(data, 0, half);
			out.flush();
			if (held)
				gate.acquireUninterruptibly();
			out.write(data, half, data.length - half);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
