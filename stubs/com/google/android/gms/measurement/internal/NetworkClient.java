/*
 * Stand-in for Play services measurement's network client: opens the HTTP connection, gzips the
 * body, reads the response, logs, and hands results to its callback executor.
 */
package com.google.android.gms.measurement.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

public class NetworkClient {

    private final Executor callbackExecutor;
    private final MeasurementLog log = new MeasurementLog("I");

    public NetworkClient(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    /** Called first on the upload's own thread; the stand-in only logs which thread that is. */
    void checkOnWorkerThread() {
        getLog().verbose().log("Upload on thread", Thread.currentThread().getName());
    }

    /** A connection for the URL, not yet connected. */
    HttpURLConnection openConnection(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Failed to obtain HTTP connection");
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        http.setDefaultUseCaches(false);
        http.setConnectTimeout(60000);
        http.setReadTimeout(61000);
        http.setInstanceFollowRedirects(false);
        http.setDoInput(true);
        return http;
    }

    /** The utilities: gzip(byte[]). */
    NetworkClient getUtils() {
        return this;
    }

    byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(compressed);
        gzip.write(data);
        gzip.close();
        return compressed.toByteArray();
    }

    MeasurementLog getLog() {
        return log;
    }

    /** The callback executor: execute(Runnable) runs the result there. */
    NetworkClient getCallbackExecutor() {
        return this;
    }

    void execute(Runnable result) {
        callbackExecutor.execute(result);
    }

    /** The response body. */
    byte[] readResponse(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }
}
