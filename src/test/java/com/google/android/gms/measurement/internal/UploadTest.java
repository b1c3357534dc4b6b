/*
 * Runs UploadTask against a local HTTP server. A successful upload must arrive gzip-compressed
 * with the caller's headers and must report status, body and response headers to the callback. A
 * refused connection must still report, with an IOException and nothing else. Each test runs the
 * task on the calling thread and then reads what the callback captured.
 */
package com.google.android.gms.measurement.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

public class UploadTest {

    /**
     * Holds the callback's code, error, body and headers, in that order. JUnit builds a new test
     * instance for each test, so values do not carry over from one test to the next.
     */
    private final Object[] got = new Object[4];

    private final UploadCallback callback = (appId, code, error, body, headers) -> {
        got[0] = code;
        got[1] = error;
        got[2] = body;
        got[3] = headers;
    };

    @Test
    public void bodyGoesGzippedWithTheHeadersAndTheCallbackGetsTheAnswer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            // The handler unzips the body, so a request sent without gzip fails here. It answers
            // status 201 with the X-App header and the body joined as "gav5:events", and it echoes
            // the request's Content-Encoding back as X-Seen.
            String received = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (exchange.getRequestHeaders().getFirst("X-App") + ":" + received).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Seen", exchange.getRequestHeaders().getFirst("Content-Encoding"));
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            // With Runnable::run as the executor, work handed to the client runs on this thread.
            new UploadTask(new NetworkClient(Runnable::run), "app-1", url,
                    "events".getBytes(StandardCharsets.UTF_8), Collections.singletonMap("X-App", "gav5"),
                    callback).run();
        } finally {
            server.stop(0);
        }
        assertEquals(201, got[0]);
        assertNull(got[1]);
        assertEquals("gav5:events", new String((byte[]) got[2], StandardCharsets.UTF_8));
        // The lookup uses "X-seen" because the JDK server stores header names with only the first
        // letter capitalised.
        assertEquals("gzip", ((java.util.Map<String, java.util.List<String>>) got[3]).get("X-seen").get(0));
    }

    @Test
    public void failedConnectionStillReportsWithItsError() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new UploadTask(new NetworkClient(Runnable::run), "app-1",
                new URL("http://127.0.0.1:" + closedPort + "/upload"), new byte[]{1}, null, callback).run();
        // A failed connect reports code 0 with the IOException and no body or headers.
        assertEquals(0, got[0]);
        assertTrue(got[1] instanceof IOException);
        assertNull(got[2]);
        assertNull(got[3]);
    }
}
