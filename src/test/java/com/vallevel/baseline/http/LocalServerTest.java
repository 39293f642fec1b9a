/*
 * Starts a JDK HttpServer on a free loopback port before any test and publishes its address
 * through Configuration.LOCAL_SERVER_PROPERTY. Before each test, Configuration.init runs again
 * with a production-style config, so that property replaces the configured hosts. The handler
 * records the last request line in seen and chooses its reply by path suffix. The tests then go
 * through the app's own clients: BaseApi's Retrofit service for the token, the connector for app
 * config, and ApiRequests for subscriptions.
 */
package com.vallevel.baseline.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import api.request.BaseApi;
import app.client.ApiRequests;
import app.config.ServerConfig;
import app.user.UserSessionManager;
import app.lib.http.client.AppClientConfig;

import com.sun.net.httpserver.HttpServer;
import com.vallevel.baseline.http.api_action.dtos.AuthenticationToken;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.ConnectorServerTest.Reply;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/**
 * The rbt.server setting points the app's clients at a local server: a token request built by the
 * first commit's BaseApi goes there, unpinned, and its JSON comes back as the DTO. The hosts are read
 * once per process, so one local server serves every test: it hands out tokens, answers the user's
 * subscriptions with an empty list, and refuses every other request as sent with an expired token.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    /**
     * A full production config; the first test shows that the local-server property replaces its
     * authentication host and clears its pinning key.
     */
    private static AppClientConfig productionConfig() {
        return new AppClientConfig("PRODUCTION", "v3", "json", "secret", "catalog", "store", "notification", "326",
                "https://catalog.media-store.example", "https://shop.media-store.example",
                "https://notifications.media-store.example", "http://auth.media-store.example",
                "http://auth.media-store.example", "http://vod.media-store.example", "https://shop.media-store.example",
                "https://links.media-store.example", "https://stream.media-stream.example",
                "sha256/O+IH1g1e/tvwi1V7v6ZkaHisFq2Z4tBdK2YxL8M3Z+8=", "http://vod.media-store.example",
                "https://notifications.media-store.example", "", "NA", null);
    }

    /**
     * Written on the server's thread and read on the test thread, hence atomic; it holds only the
     * most recent request.
     */
    private static final AtomicReference<String> seen = new AtomicReference<>();
    private static HttpServer server;
    private static String local;

    @BeforeClass
    public static void serve() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String path = exchange.getRequestURI().getPath();
            // Matching on the suffix means any prefix, such as store/v3, still hits: /auth/token
            // gets a token, /user/subscriptions gets an empty array, and anything else gets null.
            String reply = path.endsWith("/auth/token") ? "{\"token\":\"token-1\"}" : path.endsWith("/user/subscriptions") ? "[]" : null;
            // A null reply becomes a 401 with an authentication_token_expired body, so every other
            // request looks as if it was sent with an expired token.
            int status = reply != null ? 200 : 401;
            reply = reply != null ? reply : "{\"code\":\"authentication_token_expired\",\"sub_code\":\"NA\",\"description\":\"expired\"}";
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length passed must be the byte count of the body, not the string length;
            // try-with-resources closes the body stream, which ends the exchange.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        local = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set here, before any test runs, so that configure() already sees it.
        System.setProperty(Configuration.LOCAL_SERVER_PROPERTY, local);
    }

    @AfterClass
    public static void stop() {
        // Cleared so that later classes in the same process fall back to their own server setting.
        System.clearProperty(Configuration.LOCAL_SERVER_PROPERTY);
        server.stop(0);
    }

    @Before
    public void configure() {
        // Runs before every test, so ServerConfig is filled again from this config together with
        // the property.
        Configuration.init(productionConfig());
    }

    @Test
    public void tokenRequestGoesToTheLocalServerAndReadsTheDto() throws Exception {
        // The authentication host becomes the local address with a trailing slash, and the pinning
        // key is null, so the request goes unpinned over plain HTTP.
        assertEquals(local + "/", ServerConfig.authenticationApi);
        assertNull(ServerConfig.certificatePinningKey);

        Map<String, String> query = new HashMap<>();
        query.put("store_id", "326");
        query.put("cred.msisdn", "971500000001");
        // execute() runs synchronously on the test thread, so the response is complete at the next
        // line.
        Response<AuthenticationToken> response = new BaseApi().getApiService()
                .getAuthenticationToken("store/v3", query).execute();

        assertEquals(200, response.code());
        assertEquals("token-1", response.body().getToken());
        String request = seen.get();
        // Only the part before '?' is compared exactly, because parameters taken from a HashMap
        // come in no fixed order; each one is then checked with contains.
        assertEquals("POST /store/v3/auth/token", request.substring(0, request.indexOf('?')));
        assertTrue(request.contains("store_id=326"));
        assertTrue(request.contains("cred.msisdn=971500000001"));
    }

    /** The start's config request, refused as expired on every send, ends in an error after a few refreshes. */
    @Test
    public void aRequestTheServerKeepsRefusingAsExpiredEndsInAnError() {
        Reply<String> config = new Reply<>();
        // Every request here gets a 401, so the config request can only end with failure set.
        BaselineApplication.instance.getConnector().initializeAppConfig(config, "en");
        assertNotNull(config.await().failure);
    }

    /** A signed-in user with no subscription gets an empty list, which is read as success. */
    @Test
    public void anEmptySubscriptionListIsASuccess() {
        // With a token saved, the request goes out as signed in, and the server answers it with []
        // and status 200.
        UserSessionManager.getInstance().saveAuthToken("token-1");
        Reply<String> subscriptions = new Reply<>();
        ApiRequests.ensureInitialized();
        ApiRequests.service.createSingleStringRequest(subscriptions).finish();
        assertEquals("success", subscriptions.ok());
    }
}
