// Stand-in for the vendor's web app server (webapp.vendor.example), which can't be had: it serves
// index.json, the page and the page's placeholder images from site/ on 127.0.0.1, port 80, or a
// body that a test put in place of a file. Runs and tests map the host to this machine with
// -Djdk.net.hosts.file=stubs/hosts.
package vendor.webapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VendorServer {
	private static HttpServer server;
	/** Bodies served in place of files of site/, by path, such as "/index.json". */
	public static final Map<String, byte[]> replaced = new ConcurrentHashMap<>();

	/** Starts the server once; a server already on the port (another class loader's) is kept. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException alreadyServing) {
			return;
		}
		server.createContext("/", VendorServer::serve);
		server.start();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = replaced.containsKey(path) ? replaced.get(path) : read("site" + path);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
				: path.endsWith(".json") ? "application/json" : "text/html; charset=utf-8");
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		exchange.sendResponseHeaders(200, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** A file of site/, or null. */
	static byte[] read(String name) throws IOException {
		try (InputStream in = VendorServer.class.getResourceAsStream(name)) {
			if (in == null || name.endsWith("/")) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
