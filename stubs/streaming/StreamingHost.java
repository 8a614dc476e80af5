package streaming;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the streaming host, which can't be had here: answers each GET with the file at the
 * request's path under a folder of albums (404 when there is none), whatever host the request
 * names. The JVM's http.proxyHost and http.proxyPort settings point the app's requests at it.
 */
public class StreamingHost {

	private final HttpServer server;
	private volatile int requests;

	public StreamingHost(final File albums, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			requests++;
			File file = new File(albums, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getRequests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}
}
