/*
 * Starts a local HTTP listener, runs one UploadTask against it and prints what the task's callback
 * receives. The listener's handler undoes the gzip that UploadTask puts on the body. It echoes
 * back the text and the Content-Encoding header it saw, so the printed output shows what went over
 * the wire.
 */
package com.google.android.gms.measurement.internal;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

/**
 * Example for UploadTask, the upload: sends a body to a listener on 127.0.0.1 that this example starts,
 * and prints what the callback got. Run: see README.
 */
public class UploadExample {

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port, which the URL below reads back from the
        // listener's address.
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/upload", exchange -> {
            // UploadTask sends the body gzip-compressed, so it is read through GZIPInputStream to
            // get the original text back.
            byte[] body = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
            byte[] answer = ("received " + body.length + " bytes: " + new String(body, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Content-Encoding-Seen", exchange.getRequestHeaders().getFirst("Content-Encoding"));
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        listener.start();
        URL url = new URL("http://127.0.0.1:" + listener.getAddress().getPort() + "/upload");
        new UploadTask(new NetworkClient(Runnable::run), "example-app", url,
                "hello, measurement".getBytes(StandardCharsets.UTF_8), Collections.singletonMap("X-Example", "1"), (appId, code, error, body, headers) -> {
            System.out.println("code: " + code);
            System.out.println("error: " + error);
            System.out.println("body: " + new String(body, StandardCharsets.UTF_8));
            System.out.println("headers: " + headers);
        }).run();
        // A delay of 0 stops the listener at once, without waiting for open exchanges.
        listener.stop(0);
    }
}
