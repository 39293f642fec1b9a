package com.vallevel.baseline.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import api.request.BaseApi;
import app.config.ServerConfig;
import app.lib.http.client.AppClientConfig;

import com.sun.net.httpserver.HttpServer;
import com.vallevel.baseline.http.api_action.dtos.AuthenticationToken;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/**
 * The rbt.server setting points the app's clients at a local server: a token request built by the
 * first commit's BaseApi goes there, unpinned, and its JSON comes back as the DTO.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    private static AppClientConfig productionConfig() {
        return new AppClientConfig("PRODUCTION", "v3", "json", "secret", "catalog", "store", "notification", "326",
                "https://catalog.media-store.example", "https://shop.media-store.example",
                "https://notifications.media-store.example", "http://auth.media-store.example",
                "http://auth.media-store.example", "http://vod.media-store.example", "https://shop.media-store.example",
                "https://links.media-store.example", "https://stream.media-stream.example",
                "sha256/O+IH1g1e/tvwi1V7v6ZkaHisFq2Z4tBdK2YxL8M3Z+8=", "http://vod.media-store.example",
                "https://notifications.media-store.example", "", "NA", null);
    }

    @Test
    public void tokenRequestGoesToTheLocalServerAndReadsTheDto() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"token\":\"token-1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(Configuration.LOCAL_SERVER_PROPERTY, local);
        try {
            Configuration.init(productionConfig());
            assertEquals(local + "/", ServerConfig.authenticationApi);
            assertNull(ServerConfig.certificatePinningKey);

            Map<String, String> query = new HashMap<>();
            query.put("store_id", "326");
            query.put("cred.msisdn", "971500000001");
            Response<AuthenticationToken> response = new BaseApi().getApiService()
                    .getAuthenticationToken("store/v3", query).execute();

            assertEquals(200, response.code());
            assertEquals("token-1", response.body().getToken());
            String request = seen.get();
            assertEquals("POST /store/v3/auth/token", request.substring(0, request.indexOf('?')));
            assertTrue(request.contains("store_id=326"));
            assertTrue(request.contains("cred.msisdn=971500000001"));
        } finally {
            System.clearProperty(Configuration.LOCAL_SERVER_PROPERTY);
            server.stop(0);
        }
    }
}
