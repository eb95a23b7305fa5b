/*
 * Drives DataCollect against the dc paths of the local PlatformServer. setUp binds a real
 * DcUpService instance for the SDK's bind requests. A test calls dCInit with a uid and server id,
 * runs the main looper, where replies are posted, and checks the config report, the heartbeats per
 * uid, the chosen host and the service binding. tearDown calls appDestroy so that the next test
 * starts unbound.
 */
package com.valrelia.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Log;

import com.valrelia.android.dc.api.ApiSettings;
import com.valrelia.android.dc.domain.model.DataParamsModel;
import com.valrelia.android.dc.domain.model.SchemaHostList;
import com.valrelia.android.dc.service.DcUpService;
import com.valrelia.android.dc.utils.DcLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.DcPaths;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {

    private PlatformServer server;
    private DcPaths dc;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.create(0).start();
        dc = server.dc;
        // A 1000 ms heartbeat interval, which the idleFor(1000) calls below step past to bring the
        // next heartbeat.
        dc.heartbeatInterval = 1000L;
        app = RuntimeEnvironment.getApplication();
        // the manifest's DcUpService, built and bound as Robolectric binds services
        DcUpService service = Robolectric.buildService(DcUpService.class).create().get();
        // Binding DcUpService hands out this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DcUpService.class), service.onBind(null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        hosts().setHttpsToggle(0);
    }

    @After
    public void tearDown() {
        DataCollect.getInstance().appDestroy(activity);
        server.stop();
    }

    @Test
    public void onlineSendsConfigAndHeartbeatsUntilOffline() throws Exception {
        startOnline();
        assertEquals("config", dc.configs.get(0).get("action_name"));
        assertEquals("s1", dc.configs.get(0).get("server_id"));
        assertEquals(server.host(), hosts().bestSchemaHost());

        // One more interval of looper time brings the second heartbeat, whose client_count is 1.
        idleFor(1000);
        await(() -> dc.heartbeats("u1").size() == 2);
        assertEquals("1", dc.heartbeats("u1").get(1).get("client_count"));

        DataCollect.getInstance().appOffline(activity);
        // After appOffline, ten seconds of looper time bring no further heartbeat; the sleep gives
        // any request already in flight time to land.
        idleFor(10000);
        Thread.sleep(200);
        assertEquals(2, dc.heartbeats("u1").size());

        DataCollect.getInstance().appDestroy(activity);
        // appDestroy unbinds the one connection that dCInit made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void newUidStartsSessionOver() throws Exception {
        startOnline();
        idleFor(1000);
        await(() -> dc.heartbeats("u1").size() == 2);

        // dCInit with a new uid starts over: u2's first heartbeat counts 0, and u1 gets no more
        // heartbeats.
        DataCollect.getInstance().dCInit(activity, new DataParamsModel("u2", "s1"));
        await(() -> dc.heartbeats("u2").size() == 1);
        assertEquals("0", dc.heartbeats("u2").get(0).get("client_count"));
        idleFor(1000);
        await(() -> dc.heartbeats("u2").size() == 2);
        assertEquals(2, dc.heartbeats("u1").size());
    }

    @Test
    public void failingFirstHostFailsOverToNext() throws Exception {
        dc.httpList = "";
        hosts().setHttpList("http://127.0.0.2:" + server.port() + "," + server.host());
        DataCollect.getInstance().dCInit(activity, new DataParamsModel("u1", "s1"));
        await(() -> dc.configs.size() == 1 && server.host().equals(hosts().bestSchemaHost()));
        // At least one verify request reached the server while the client was switching hosts.
        assertTrue(dc.verifies.get() > 0);
    }

    @Test
    public void missingUidStartsNothing() throws Exception {
        hosts().setHttpList(server.host());
        // An empty uid makes dCInit log an error and stop before binding or sending anything.
        DataCollect.getInstance().dCInit(activity, new DataParamsModel("", "s1"));
        idleFor(1000);
        Thread.sleep(200);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(dc.configs.isEmpty());
        // get(0) is the first log under DcLog.TAG, which must be this error.
        ShadowLog.LogItem last = ShadowLog.getLogsForTag(DcLog.TAG).get(0);
        assertEquals(Log.ERROR, last.type);
        assertEquals("uid is empty", last.msg);
    }

    /** dCInit as u1 until the first heartbeat is in and the config's host list (the server alone) applied. */
    private void startOnline() throws Exception {
        // The server comes first with a second host after it; the config reply then narrows the
        // list to the server alone.
        hosts().setHttpList(server.host() + ",http://127.0.0.2:" + server.port());
        DataCollect.getInstance().dCInit(activity, new DataParamsModel("u1", "s1"));
        await(() -> dc.heartbeats("u1").size() == 1 && hosts().getSchemaHostList().size() == 1);
    }

    private static SchemaHostList hosts() {
        return ApiSettings.getInstance().getHostList();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (replies are posted there). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Allows the condition 20 seconds of wall time, idling the main looper between checks.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
