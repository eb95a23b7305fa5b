/*
 * Stand-in for the game platform's pay service (part of PlatformServer): in-memory pay orders,
 * serving the pay paths that the SDK's SdkApiClient calls. Answers {"code":0,"data":{...}} or
 * {"code":N,"message":"..."}: -101 for an unknown or expired token, -15 for a tourist account
 * (tourists bind an account before they pay), 1251 no such order, 1252 repeated order, 1253 bad
 * amount, 1254 purchase not verified. An order of amount N buys the Play product "product_N";
 * purchases are checked with the app's Play licence key (the billing stand-in's key).
 */
package standin;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayPaths {
	public static class Order {
		public String bsTradeNo, payOrderId, productId, outTradeNo, uid, money;
		public long created;
		/** Set once the order's purchase is verified and delivered. */
		public String purchaseToken;
		/** The Play price uploaded for the order. */
		public String price, currency;
	}

	/** Orders by pay order id. */
	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	public PublicKey playKey = InAppBillingService.PUBLIC_KEY;

	private final AccountPaths accounts;
	private final AtomicInteger next = new AtomicInteger(1);

	PayPaths(PlatformServer server) {
		accounts = server.accounts;
		route(server, "/pay/create_order", p -> {
			int uid = owner(p);
			if (accounts.accounts.get(uid).tourist) {
				throw new AccountPaths.Refusal(-15, "遊客帳號請先綁定帳號再付款");
			}
			if (parse(p.get("money")) <= 0) {
				throw new AccountPaths.Refusal(1253, "bad amount");
			}
			for (Order order : orders.values()) {
				if (order.outTradeNo.equals(p.get("out_trade_no"))) {
					throw new AccountPaths.Refusal(1252, "repeated order");
				}
			}
			Order order = new Order();
			int n = next.getAndIncrement();
			order.bsTradeNo = "BS" + (100000 + n);
			order.payOrderId = "P" + System.currentTimeMillis() + n;
			order.productId = "product_" + parse(p.get("money"));
			order.outTradeNo = p.getOrDefault("out_trade_no", "");
			order.uid = String.valueOf(uid);
			order.money = p.get("money");
			order.created = System.currentTimeMillis() / 1000;
			orders.put(order.payOrderId, order);
			return new JSONObject().put("bs_trade_no", order.bsTradeNo).put("order_id", order.productId)
					.put("pay_order_id", order.payOrderId);
		});
		route(server, "/pay/verify_google", p -> {
			String data = p.getOrDefault("purchase_data", "");
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(playKey);
			verifier.update(data.getBytes("UTF-8"));
			boolean signed;
			try {
				signed = verifier.verify(Base64.getDecoder().decode(p.getOrDefault("signature", "")));
			} catch (Exception e) {
				signed = false;
			}
			if (!signed) {
				throw new AccountPaths.Refusal(1254, "bad signature");
			}
			JSONObject purchase = new JSONObject(data);
			Order order = order(purchase.optString("developerPayload"));
			String token = purchase.optString("purchaseToken");
			synchronized (order) {
				if (!order.productId.equals(purchase.optString("productId")) || purchase.optInt("purchaseState") != 0
						|| (order.purchaseToken != null && !order.purchaseToken.equals(token))) {
					throw new AccountPaths.Refusal(1254, "purchase does not pay this order");
				}
				order.purchaseToken = token;
			}
			return new JSONObject().put("verified", true).put("bs_trade_no", order.bsTradeNo);
		});
		route(server, "/pay/upload_price", p -> {
			Order order = order(p.get("recharge_order_no"));
			order.price = p.get("price");
			order.currency = p.get("currency_code");
			return new JSONObject();
		});
		route(server, "/pay/orders", p -> {
			String uid = String.valueOf(owner(p));
			long start = parse(p.get("start_time")), end = parse(p.get("end_time"));
			List<Order> found = new ArrayList<Order>();
			for (Order order : orders.values()) {
				if (order.uid.equals(uid) && order.created >= start && order.created <= end) {
					found.add(order);
				}
			}
			found.sort((a, b) -> a.payOrderId.compareTo(b.payOrderId));
			int from = (int) parse(p.get("next_page_token")), size = Math.max(1, (int) parse(p.get("page_size")));
			JSONArray page = new JSONArray();
			for (int i = from; i < Math.min(found.size(), from + size); i++) {
				Order order = found.get(i);
				page.put(new JSONObject().put("bs_trade_no", order.bsTradeNo).put("out_trade_no", order.outTradeNo)
						.put("money", order.money).put("paid", order.purchaseToken != null).put("time", order.created));
			}
			return new JSONObject().put("orders", page)
					.put("next_page_token", from + size < found.size() ? String.valueOf(from + size) : "");
		});
	}

	private static long parse(String number) {
		try {
			return Long.parseLong(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The uid whose valid token the request carries. */
	private int owner(Map<String, String> p) throws AccountPaths.Refusal {
		AccountPaths.Token token = accounts.tokens.get(p.getOrDefault("access_token", ""));
		String uid = p.containsKey("user_id") ? p.get("user_id") : p.get("uid");
		if (token == null || token.expireAt <= System.currentTimeMillis() / 1000
				|| !String.valueOf(token.uid).equals(uid)) {
			throw new AccountPaths.Refusal(-101, "invalid token");
		}
		return token.uid;
	}

	private Order order(String payOrderId) throws AccountPaths.Refusal {
		Order order = payOrderId == null ? null : orders.get(payOrderId);
		if (order == null) {
			throw new AccountPaths.Refusal(1251, "no such order");
		}
		return order;
	}

	private static void route(PlatformServer server, String path, final AccountPaths.Handler handler) {
		server.route(path, (params, exchange) -> {
			JSONObject answer = new JSONObject();
			try {
				answer.put("code", 0).put("data", handler.handle(params));
			} catch (AccountPaths.Refusal e) {
				answer.put("code", e.code).put("message", e.getMessage());
			}
			return PlatformServer.Response.json(answer.toString());
		});
	}
}
