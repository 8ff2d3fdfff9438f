/*
 * Runs the request tasks against a local HttpServer that echoes each request's method, path and
 * body as JSON. Each test then pumps the main looper until the listener reports. The tests check
 * form and JSON posts to the ApiClient base URL, and that the mobileSession header goes only to
 * that backend. They also check that a failed request gives the listener null, and that
 * MessageTask serves a cached message before calling the server and caches what the server
 * returns. The server handler records every path and mobileSession header in the two lists the
 * tests read.
 */
package com.talronor.wszystko.net.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.beaconmodel.MessageTemplate;
import com.talronor.wszystko.net.ApiClient;
import com.talronor.wszystko.net.HttpMethod;
import com.talronor.wszystko.net.model.BaseResponse;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request runners hand a reply and a failure to their listeners on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class RequestRunnerTest {

    private HttpServer server;
    private MyApplication app;
    private final List<String> requests = new ArrayList<>();
    private final List<String> sessions = new ArrayList<>();

    /** Answers every request with {"method":..,"path":..,"body":..}. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl is pointed at that port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // getFirst gives null when the header is absent, which is what the session test
            // expects for the non-backend request.
            sessions.add(exchange.getRequestHeaders().getFirst("mobileSession"));
            JSONObject reply = new JSONObject();
            try {
                reply.put("method", exchange.getRequestMethod()).put("path", path).put("body", body);
                // The /message path gets a fixed template with id 12 instead of the echo, which
                // serves MessageTask's server case.
                if (path.endsWith("/message")) reply = new JSONObject("{\"id\":12,\"title\":\"Fresh\"}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count rather than the character count, so non-ASCII
            // text such as "Różowy" is sent whole.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        });
        server.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // baseUrl is a static field, so every task in the test posts here, and actions are
        // appended to it, so "login" becomes /mobile/1_2_0/login.
        ApiClient.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/1_2_0/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Listener callbacks are posted to the main looper, which the test has to drain itself. This
     * loop idles it and sleeps 20 ms between tries while the request runs elsewhere, for up to 500
     * tries, or about 10 s.
     */
    private static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done[0]) Thread.sleep(20);
        }
        assertTrue("listener not called", done[0]);
    }

    private static class Recorder implements RequestListener {
        /**
         * A one-element array, so that await can poll the flag that the callback sets.
         */
        final boolean[] done = new boolean[1];
        boolean started;
        BaseResponse response;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onResponse(BaseResponse response) {
            this.response = response;
            done[0] = true;
        }
    }

    @Test
    public void formRunnerPostsTheActionAndDeliversTheReply() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("identifier", "jan@example.com"));
        Recorder listener = new Recorder();
        // execute() returns before the reply arrives, and the reply is then collected through
        // await.
        new ListRequestTask(app, listener, "login", params).execute();
        await(listener.done);
        assertTrue(listener.started);
        assertEquals("POST", listener.response.getJsonObject().getString("method"));
        assertEquals("/mobile/1_2_0/login", listener.response.getJsonObject().getString("path"));
        // Form encoding escapes the @ in the identifier as %40.
        assertEquals("identifier=jan%40example.com", listener.response.getJsonObject().getString("body"));
        // The HTTP status is kept as the error code, so a successful reply gives 200.
        assertEquals(200, listener.response.getErrorCode());
    }

    @Test
    public void jsonRunnerPostsTheBody() throws Exception {
        Recorder listener = new Recorder();
        // The non-ASCII value checks that the JSON body survives the round trip through UTF-8.
        new JsonRequestTask(app, listener, "scenarioAction", new JSONObject("{\"appType\":\"getTemplate\",\"colour\":\"Różowy\"}")).execute();
        await(listener.done);
        assertEquals("/mobile/1_2_0/scenarioAction", listener.response.getJsonObject().getString("path"));
        JSONObject sent = new JSONObject(listener.response.getJsonObject().getString("body"));
        assertEquals("getTemplate", sent.getString("appType"));
        assertEquals("Różowy", sent.getString("colour"));
    }

    /** The session goes to the backend, never to another host such as the timetable server. */
    @Test
    public void theSessionIsSentToTheBackendOnly() throws Exception {
        ApiClient.setSessionToken("S-1");
        ApiClient client = new ApiClient(app);
        // A backend action with a null form, then a GET to a full URL outside the base path. The
        // sessions list ends as S-1 for the first request and null for the second.
        client.postForm("getProfile", null);
        client.request("http://127.0.0.1:" + server.getAddress().getPort() + "/otp/routers/default/index/stops/1001/stoptimes",
                null, HttpMethod.GET);
        // Resetting the static token keeps it out of later tests.
        ApiClient.setSessionToken("");
        assertEquals(Arrays.asList("S-1", null), sessions);
    }

    @Test
    public void aFailedRequestReachesTheListenerAsNull() throws Exception {
        // Stopping the server first makes the connection fail. The listener still gets onResponse,
        // but with null.
        server.stop(0);
        Recorder listener = new Recorder();
        new ListRequestTask(app, listener, "logout", null).execute();
        await(listener.done);
        assertNull(listener.response);
    }

    @Test
    public void messageTaskUsesTheCacheBeforeTheServer() throws Exception {
        final boolean[] done = new boolean[1];
        final Object[] result = new Object[2];
        MessageTaskListener listener = new MessageTaskListener() {
            @Override
            public void onMessageTaskStart() {
            }

            @Override
            public void onResult(int id, MessageTemplate message, boolean cached) {
                result[0] = message;
                result[1] = cached;
                done[0] = true;
            }
        };
        // Id 11 is seeded in the cache, so MessageTask returns it flagged as cached and never
        // requests /message.
        app.getDatabaseAdapter().saveMessage(11, "{\"id\":11,\"title\":\"Cached\"}");
        new MessageTask(app, listener, 11).execute();
        await(done);
        assertTrue((Boolean) result[1]);
        assertEquals("Cached", ((MessageTemplate) result[0]).getTitle());
        assertFalse(requests.contains("/mobile/1_2_0/message"));

        // The flag is reset so that await waits for the second task.
        done[0] = false;
        new MessageTask(app, listener, 12).execute();
        await(done);
        assertFalse((Boolean) result[1]);
        assertEquals("Fresh", ((MessageTemplate) result[0]).getTitle());
        // The server's reply for id 12 is written to the cache.
        assertTrue(app.getDatabaseAdapter().getMessageJson(12).contains("Fresh"));
    }
}
