/*
 * Tests the network layer against a local PlatformServer that is started on a free port before
 * each test and stopped after it. The tests cover four things: HttpRequestBuilder turning params
 * into a query or a form body, OkHttpCall delivering callbacks on the thread picked by
 * RuntimeThread, calls releasing their connections, and HostFailoverInterceptor walking the shared
 * ApiSettings host list. The enqueue helper starts a GET and pushes the pair thread and result
 * into a queue. poll idles the main looper while it waits, because MAIN callbacks run only when
 * that looper is idled.
 */
package com.valrelia.android.dc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.valrelia.android.dc.api.ApiSettings;
import com.valrelia.android.dc.api.DataConfigApi;
import com.valrelia.android.dc.api.ResponseCallback;
import com.valrelia.android.dc.domain.model.HttpMethod;
import com.valrelia.android.dc.domain.model.RuntimeThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and host() and port() report the port actually
        // used.
        server = PlatformServer.create(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getParamsGoToQueryAndPostParamsToForm() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // LinkedHashMap keeps insertion order, so fields come out as x, y, z, and the form index 1
        // below depends on that.
        params.put("x", 1);
        params.put("y", "a b");
        // reserved characters in a value stay in the value
        params.put("z", "c&d=e");
        Request get = new HttpRequestBuilder().setUrl("http://h.test/a").setMethod(HttpMethod.GET).setParams(params).build();
        // The space becomes +, and & and = are percent-encoded, so z stays one parameter with the
        // value c&d=e.
        assertEquals("http://h.test/a?x=1&y=a+b&z=c%26d%3De", get.url().toString());
        // A GET carries its params only in the URL, so it has no body.
        assertNull(get.body());
        // a URL that has a query keeps it as is
        Request kept = new HttpRequestBuilder().setUrl("http://h.test/a?z=0").setMethod(HttpMethod.GET).setParams(params).build();
        // The params are dropped, not merged, when the URL already has a query.
        assertEquals("http://h.test/a?z=0", kept.url().toString());

        Request post = new HttpRequestBuilder().setUrl("http://h.test/a").setMethod(HttpMethod.POST).setParams(params).build();
        FormBody form = (FormBody) post.body();
        assertEquals("http://h.test/a", post.url().toString());
        assertEquals("POST", post.method());
        // Index 1 is y because of insertion order, and the form value is read back unencoded.
        assertEquals("y", form.name(1));
        assertEquals("a b", form.value(1));

        // With no URL set, build returns null instead of throwing.
        assertNull(new HttpRequestBuilder().setMethod(HttpMethod.GET).build());
    }

    @Test
    public void callbacksRunOnTheModesThread() throws Exception {
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(4);
        final String ok = server.host() + "/app/verify.channel";

        enqueue(RuntimeThread.MAIN, ok, results);
        Object[] main = poll(results);
        // MAIN mode delivers on the main looper's thread, which poll keeps idling.
        assertSame(Looper.getMainLooper().getThread(), main[0]);
        assertEquals("{\"code\":0}", main[1]);

        enqueue(RuntimeThread.EXECUTOR, ok, results);
        Object[] executor = poll(results);
        // EXECUTOR mode delivers on a pool thread, whose name has the prefix used by the default
        // Executors thread factory.
        assertTrue(((Thread) executor[0]).getName().startsWith("pool-"));

        // CALLER mode needs a calling thread with its own Looper, so a HandlerThread makes the
        // call.
        final HandlerThread caller = new HandlerThread("caller");
        caller.start();
        new Handler(caller.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The call is started on the HandlerThread, so that thread is the one recorded for
                // the callback.
                enqueue(RuntimeThread.CALLER, ok, results);
            }
        });
        // The callback ran on the HandlerThread itself, not on the main thread or a pool thread.
        assertSame(caller, poll(results)[0]);
        // Quit only after the result arrives, so the looper is still there to deliver it.
        caller.quit();

        // a non-2xx reply is a failure carrying the code
        enqueue(RuntimeThread.EXECUTOR, server.host() + "/none", results);
        // Index 1 here is the Throwable passed to onFailure, and its text carries the status code.
        assertTrue(poll(results)[1].toString().contains("HTTP_CODE: 404"));
    }

    @Test
    public void callsWithoutCallbackAndVerifiesReleaseTheirConnection() throws Exception {
        OkHttpClient client = new OkHttpClient();
        // a call without a callback, as a heartbeat, then a verify
        new OkHttpCall.OkHttpCallBuilder().setAsync(false).build().enqueue(client, new Request.Builder().url(server.host() + "/app/verify.channel").build());
        assertEquals(200, DataConfigApi.getInstance().verifyChannel(client, server.host()));
        // Both calls reuse one connection to the same host, and it is idle afterward, so neither
        // call left its response open.
        assertEquals(1, client.connectionPool().connectionCount());
        assertEquals(1, client.connectionPool().idleConnectionCount());
    }

    @Test
    public void failoverEndsWithLastResponseOrErrorWhenNoLaterHostAnswers() throws Exception {
        String dead = "http://127.0.0.2:" + server.port();
        // OkHttp's own retry is off, so only the interceptor moves a failed request to other
        // hosts.
        OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false)
                .addInterceptor(new HostFailoverInterceptor()).build();

        // 127.0.0.1 answers 404, localhost passes the probe and answers 404 too, dead fails the probe
        ApiSettings.getInstance().getHostList().setHttpList(server.host() + ",http://localhost:" + server.port() + "," + dead);
        // The request goes first to the first listed host, whose 404 makes the interceptor try the
        // later hosts.
        Response response = client.newCall(new Request.Builder().url(server.host() + "/none").build()).execute();
        assertEquals(404, response.code());
        // The response returned is from the last host that answered, not from the host in the
        // original URL.
        assertEquals("localhost", response.request().url().host());
        // Closing returns the connection to the pool.
        response.close();

        // This list has no host that answers.
        ApiSettings.getInstance().getHostList().setHttpList(dead + ",http://127.0.0.3:" + server.port());
        try {
            // When no host answers, the connect exception reaches the caller instead of a
            // response.
            client.newCall(new Request.Builder().url(dead + "/app/time/conf").build()).execute();
            fail();
        } catch (ConnectException expected) {
        }
    }

    /**
     * Each call uses a fresh client. The callback records the current thread together with the
     * response or the Throwable, so a test can check both where it ran and what it got.
     */
    private static void enqueue(RuntimeThread mode, String url, final BlockingQueue<Object[]> results) {
        OkHttpCall call = new OkHttpCall.OkHttpCallBuilder().setAsync(true)
                .setThreadModeAndCallback(mode, new ResponseCallback() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        results.add(new Object[]{Thread.currentThread(), throwable});
                    }

                    @Override
                    public void onSuccess(String response) {
                        results.add(new Object[]{Thread.currentThread(), response});
                    }
                }).build();
        // The request is built and enqueued on the calling thread, and CALLER mode depends on
        // that.
        call.enqueue(new OkHttpClient(), new HttpRequestBuilder().setUrl(url).setMethod(HttpMethod.GET).build());
    }

    /** Waits for the next callback, running the main looper meanwhile. */
    private static Object[] poll(BlockingQueue<Object[]> results) throws InterruptedException {
        // At most 500 rounds of 10 ms, so about five seconds before giving up.
        for (int i = 0; i < 500; i++) {
            // Runs pending main-looper tasks. Without this, MAIN-mode callbacks would never
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Object[] result = results.poll(10, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no callback");
    }
}
