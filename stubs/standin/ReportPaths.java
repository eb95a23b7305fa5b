/*
 * Stand-in for the game platform's report service and client config (part of PlatformServer):
 * the report path under the SDK host (one GET per report, the values in the query) and the
 * client config path that the SDK's speed check pings. Keeps every report it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportPaths {
	/** Every report received, in order of arrival. */
	private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

	ReportPaths(PlatformServer server) {
		server.route("/api/gameInfoc", new PlatformServer.Route() {
			@Override
			public PlatformServer.Response handle(Map<String, String> params, HttpExchange exchange) {
				synchronized (received) {
					received.add(params);
				}
				return PlatformServer.Response.json("{\"code\":0}");
			}
		});
		server.route("/api/client/config", new PlatformServer.Route() {
			@Override
			public PlatformServer.Response handle(Map<String, String> params, HttpExchange exchange) {
				if ("HEAD".equals(exchange.getRequestMethod())) {
					return new PlatformServer.Response(200, "application/json; charset=utf-8", new byte[0]);
				}
				return PlatformServer.Response.json("{\"code\":0}");
			}
		});
	}

	/** The reports received with this actionname. */
	public List<Map<String, String>> byAction(String actionname) {
		List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> report : received) {
				if (actionname.equals(report.get("actionname"))) {
					reports.add(report);
				}
			}
		}
		return reports;
	}
}
