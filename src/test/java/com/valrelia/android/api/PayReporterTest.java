/*
 * Checks PayReporter and ApiSetup against the local PlatformServer, which records each report
 * under its action name. setUp points AppConfig.host at the server. The second test points
 * PayReporter.apiConfig at a stopped server and then back, to show that a report that could not be
 * sent is kept in preferences under CACHE_KEY and sent when the next reporter is created.
 */
package com.valrelia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.valrelia.android.model.AppConfig;
import com.valrelia.android.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PayReporterTest {
	private PlatformServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.create(0).start();
		AppConfig.host = server.host();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls every 25 ms for at most 600 rounds, about 15 seconds, and returns the list even when
	 * it is still empty, so the caller's assertion fails on the real content.
	 */
	private List<Map<String, String>> await(String actionname) throws InterruptedException {
		for (int i = 0; i < 600 && server.reports.byAction(actionname).isEmpty(); i++) {
			Thread.sleep(25);
		}
		return server.reports.byAction(actionname);
	}

	@Test
	public void reportsReachTheServerActivateAndCreateRoleOnlyOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// init is called twice, yet the server must receive only one activate report.
		ApiSetup.init(activity);
		ApiSetup.init(activity);
		PayReporter reporter = new PayReporter(context, "42");
		// Two roles are reported, yet only the first create_role is sent.
		reporter.reportCreateRole("r1");
		reporter.reportCreateRole("r2");
		// The null argument leaves next_page_token out of the query_orders report, as asserted
		// below.
		reporter.reportQueryOrders(10L, 20L, 20, null, 1, 0, 0, "ok");
		// A name with a space, CJK characters and an ampersand must arrive intact, so it is
		// encoded on the way out.
		reporter.report(0, "小明 A&B", 2, 0);
		reporter.reportEvent("level_up", Collections.<String, Object>singletonMap("level", 3));

		Map<String, String> event = await("track_event").get(0);
		assertEquals("{level=3}", event.get("event_params"));
		assertEquals("42", event.get("uid"));
		// The reports go out one after another, so all earlier ones are done.
		assertEquals(1, server.reports.byAction("activate").size());
		List<Map<String, String>> roles = server.reports.byAction("create_role");
		assertEquals(1, roles.size());
		assertEquals("r1", roles.get(0).get("role_id"));
		Map<String, String> orders = server.reports.byAction("query_orders").get(0);
		assertEquals("20", orders.get("max_results"));
		assertFalse(orders.containsKey("next_page_token"));
		Map<String, String> login = server.reports.byAction("login").get(0);
		assertEquals("小明 A&B", login.get("name"));
		assertEquals("2", login.get("platform"));
	}

	@Test
	public void failedReportIsKeptAndSentByTheNextReporter() throws Exception {
		// Starting a server and stopping it at once gives a host on which nothing answers.
		PlatformServer down = PlatformServer.create(0).start();
		down.stop();
		PayReporter.apiConfig = new ApiClient(down.host());
		new PayReporter(context).reportPrice("o1", "30", "TWD", "1002");
		// Waits until the failed pay_price report has been written to preferences.
		for (int i = 0; i < 600 && PrefUtils.getString(context, PayReporter.CACHE_KEY).isEmpty(); i++) {
			Thread.sleep(25);
		}
		assertTrue(PrefUtils.getString(context, PayReporter.CACHE_KEY).contains("pay_price"));

		PayReporter.apiConfig = new ApiClient(server.host());
		// Merely constructing a reporter sends what is cached, and the cache is emptied
		// afterwards.
		new PayReporter(context);
		assertEquals("o1", await("pay_price").get(0).get("order_no"));
		assertEquals("", PrefUtils.getString(context, PayReporter.CACHE_KEY));
	}
}
