/*
 * Stand-in for the game platform's server (not served by any registry): a small in-process HTTP
 * server on 127.0.0.1 that answers the paths the SDK's own client code calls, from what it is
 * sent and from its in-memory records. Each area of the SDK registers its paths in its own class.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlatformServer {

	/** Answers one request; params hold the query string and a form-encoded body. */
	public interface Route {
		Response handle(Map<String, String> params, HttpExchange exchange) throws Exception;
	}

	public static class Response {
		final int status;
		final String contentType;
		final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String text) {
			return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer server;

	/** Each area's paths and records. */
	public DcPaths dc;
	public ReportPaths reports;
	public final AccountPaths accounts = new AccountPaths();
	public PayPaths pay;

	/** The whole stand-in: each area's paths and records. */
	public static PlatformServer create(int port) throws IOException {
		PlatformServer server = new PlatformServer(port);
		server.dc = new DcPaths(server);
		server.reports = new ReportPaths(server);
		server.accounts.register(server);
		server.pay = new PayPaths(server);
		return server;
	}

	/** Port 0 takes any free port. */
	public PlatformServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public void route(String path, final Route route) {
		server.createContext(path, new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Response response;
				try {
					response = route.handle(params(exchange), exchange);
				} catch (Exception e) {
					response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
				exchange.getResponseHeaders().set("Content-Type", response.contentType);
				exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(response.body);
				out.close();
			}
		});
	}

	public PlatformServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** scheme://host:port of this server. */
	public String host() {
		return "http://127.0.0.1:" + port();
	}

	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
