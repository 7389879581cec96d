/*
 * Tests both REST handler variants, one on Apache HttpClient 4 and one on HttpClient 5. They run
 * against a local JDK HttpServer that echoes the X-Test request header back as X-Echo with status
 * 204. Each test checks that getClientInternal builds its client once and caches it. It also
 * checks that request interceptors add headers, that response interceptors see the echo, and that
 * closeConnections leaves the cached client unusable.
 */
package org.jalrenor.app.server.service.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.jalrenor.client.http.HttpBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestCommunicationTest {
    private static HttpServer server;
    private static String url;
    private final AtomicInteger builds = new AtomicInteger();
    private final List<String> echoed = new ArrayList<>();

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 binds a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("X-Echo", exchange.getRequestHeaders().getFirst("X-Test"));
            // A length of -1 sends 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void httpClient4IsBuiltOnceWithItsInterceptors() throws Exception {
        RestCommunicationHandler handler = new RestCommunicationHandler() {
            @Override
            protected HttpBuilder getHttpBuilder() {
                builds.incrementAndGet();
                return new HttpBuilder();
            }

            @Override
            protected String getAudience() {
                return "audience";
            }

            @Override
            protected String getScope() {
                return "scope";
            }
        };
        // HttpClient 4 interceptors receive the request or the response together with the context.
        CloseableHttpClient client = handler.getClientInternal(List.of((request, context) -> request.addHeader("X-Test", "4")),
                List.of((response, context) -> echoed.add(response.getFirstHeader("X-Echo").getValue())));
        // A second call with no interceptors returns the cached client, and the builder ran once,
        // so only the first call's interceptors take effect.
        assertSame(client, handler.getClientInternal(List.of()));
        assertEquals(1, builds.get());
        assertEquals(204, client.execute(new HttpGet(url)).getStatusLine().getStatusCode());
        assertEquals(List.of("4"), echoed);

        handler.closeConnections();
        // After closeConnections, the cached client throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> client.execute(new HttpGet(url)));
    }

    @Test
    void httpClient5IsBuiltOnceWithItsInterceptors() throws Exception {
        RestCommunicationHandler5 handler = new RestCommunicationHandler5() {
            @Override
            protected org.jalrenor.client5.http.HttpBuilder getHttpBuilder() {
                builds.incrementAndGet();
                return new org.jalrenor.client5.http.HttpBuilder();
            }

            @Override
            protected String getAudience() {
                return "audience";
            }

            @Override
            protected String getScope() {
                return "scope";
            }
        };
        // HttpClient 5 interceptors also receive the entity.
        org.apache.hc.client5.http.impl.classic.CloseableHttpClient client = handler.getClientInternal(
                List.of((request, entity, context) -> request.addHeader("X-Test", "5")),
                List.of((response, entity, context) -> echoed.add(response.getFirstHeader("X-Echo").getValue())));
        assertSame(client, handler.getClientInternal(List.of()));
        assertEquals(1, builds.get());
        // The version 5 response is closed so its connection is released before the next step.
        try (CloseableHttpResponse response = client.execute(new org.apache.hc.client5.http.classic.methods.HttpGet(url))) {
            assertEquals(204, response.getCode());
        }
        assertEquals(List.of("5"), echoed);

        handler.closeConnections();
        assertThrows(IllegalStateException.class, () -> client.execute(new org.apache.hc.client5.http.classic.methods.HttpGet(url)));
    }
}
