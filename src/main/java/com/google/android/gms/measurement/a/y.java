package com.google.android.gms.measurement.a;

import com.google.android.gms.common.internal.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Runs one HTTP request for appId against url and always reports the outcome by posting an x built
 * from appId and callback to f.q(), whether the request succeeds, fails with IOException or fails
 * otherwise.
 */
final class y implements Runnable {
    private final String d;
    private final w c;
    private final u f;
    private final URL a;
    private final byte[] b;
    private final Map<String, String> e;

    public y(u owner, String appId, URL url, byte[] data, Map headers, w callback) {
        this.f = owner;
        this.d = appId;
        Preconditions.checkNotNull(appId);
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(callback);
        this.a = url;
        this.b = data;
        this.c = callback;
        this.e = headers;
    }

    @Override
    public final void run() {
        this.f.c();
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        Map<String, List<String>> headerFields = null;
        int responseCode = 0;
        byte[] response;
        try {
            connection = this.f.a(this.a);
            if (this.e != null) {
                for (Map.Entry<String, String> entry : this.e.entrySet()) {
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // With no data, nothing is written and no Content-Encoding header is added.
            if (this.b != null) {
                // The request body is sent gzip-compressed.
                byte[] compressed = this.f.g().b(this.b);
                this.f.r().x().a("Uploading data. size", Integer.valueOf(compressed.length));
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Encoding", "gzip");
                // The fixed length is the compressed size, so the declared length matches the
                // bytes actually written; it has to be set before connect().
                connection.setFixedLengthStreamingMode(compressed.length);
                connection.connect();
                outputStream = connection.getOutputStream();
                outputStream.write(compressed);
                outputStream.close();
                // Nulled after closing so the catch blocks don't close the stream a second time.
                outputStream = null;
            }
            // If anything fails before this line, the result reports code 0 and null headers.
            responseCode = connection.getResponseCode();
            headerFields = connection.getHeaderFields();
            response = u.access$200(this.f, connection);
        } catch (IOException ex) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    this.f.r().t_().a("Error closing HTTP compressed POST connection output stream. appId", q.a(this.d), closeError);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // An I/O failure reports the exception and no response body.
            this.f.q().a(new x(this.d, this.c, responseCode, ex, null, headerFields));
            return;
        } catch (Throwable th) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    this.f.r().t_().a("Error closing HTTP compressed POST connection output stream. appId", q.a(this.d), closeError);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Any other failure still reports a result, with no exception and no body, before
            // rethrowing.
            this.f.q().a(new x(this.d, this.c, responseCode, null, null, headerFields));
            throw th;
        }
        if (connection != null) {
            connection.disconnect();
        }
        this.f.q().a(new x(this.d, this.c, responseCode, null, response, headerFields));
    }
}
