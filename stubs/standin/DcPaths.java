/*
 * Stand-in for the data-collection paths of the game platform's server (/app/verify.channel,
 * /app/time/conf, /app/time/heartbeat): answers from what it is sent and keeps what it received
 * for tests to read back.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DcPaths {

	/** Heartbeat interval (ms) that /app/time/conf answers. */
	public volatile long heartbeatInterval = 60000L;
	/** http host list that /app/time/conf answers; null answers this server's own address. */
	public volatile String httpList;

	/** Channel verifications received. */
	public final AtomicInteger verifies = new AtomicInteger();
	/** Params of each config request, in order. */
	public final List<Map<String, String>> configs = new CopyOnWriteArrayList<Map<String, String>>();
	/** Params of each heartbeat, per uid, in order. */
	private final Map<String, List<Map<String, String>>> heartbeats = new ConcurrentHashMap<String, List<Map<String, String>>>();

	DcPaths(final PlatformServer server) {
		server.route("/app/verify.channel", new PlatformServer.Route() {
			@Override
			public PlatformServer.Response handle(Map<String, String> params, HttpExchange exchange) {
				verifies.incrementAndGet();
				return PlatformServer.Response.json("{\"code\":0}");
			}
		});
		server.route("/app/time/conf", new PlatformServer.Route() {
			@Override
			public PlatformServer.Response handle(Map<String, String> params, HttpExchange exchange) {
				configs.add(params);
				if (!"config".equals(params.get("action_name")) || isEmpty(params.get("uid"))) {
					return PlatformServer.Response.json("{\"code\":1,\"msg\":\"bad request\"}");
				}
				String list = httpList != null ? httpList : server.host();
				return PlatformServer.Response.json("{\"code\":0,\"config_android_http_list\":\"" + list
						+ "\",\"config_android_https_list\":\"\",\"android_https_switch\":0"
						+ ",\"android_heartbeat_interval\":" + heartbeatInterval + "}");
			}
		});
		server.route("/app/time/heartbeat", new PlatformServer.Route() {
			@Override
			public PlatformServer.Response handle(Map<String, String> params, HttpExchange exchange) {
				String uid = params.get("uid");
				if (isEmpty(uid)) {
					return PlatformServer.Response.json("{\"code\":1,\"msg\":\"uid missing\"}");
				}
				heartbeats(uid).add(params);
				return PlatformServer.Response.json("{\"code\":0}");
			}
		});
	}

	/** The heartbeats received for uid, in order. */
	public List<Map<String, String>> heartbeats(String uid) {
		List<Map<String, String>> list = heartbeats.get(uid);
		if (list == null) {
			heartbeats.putIfAbsent(uid, new CopyOnWriteArrayList<Map<String, String>>());
			list = heartbeats.get(uid);
		}
		return list;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
