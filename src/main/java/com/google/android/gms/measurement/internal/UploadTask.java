/*
 * Performs a single upload request on the network client's worker thread and hands the outcome
 * back through the client's callback executor. run opens a connection from client and adds any
 * caller headers. When a body is present, it gzips the body and streams it with a fixed length,
 * then reads the status code, header fields and response body. Each exit path disconnects the
 * connection and posts an UploadResult carrying appId, callback, the status, any IOException, the
 * body and the headers, so interpreting the outcome is left to the callback.
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.common.internal.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Runs one HTTP request for appId against url and always reports the outcome by posting an
 * UploadResult built from appId and callback to client.getCallbackExecutor(), whether the request
 * succeeds, fails with IOException or fails otherwise.
 */
final class UploadTask implements Runnable {
    private final String appId;
    private final UploadCallback callback;
    private final NetworkClient client;
    private final URL url;
    /**
     * Uncompressed request body; when null, no output stream is opened and the request is sent
     * without a body.
     */
    private final byte[] data;
    /**
     * Optional extra request headers; null means none are added.
     */
    private final Map<String, String> headers;

    /**
     * Only appId, url and callback are null-checked; data and headers may be null.
     */
    public UploadTask(NetworkClient owner, String appId, URL url, byte[] data, Map headers,
                      UploadCallback callback) {
        this.client = owner;
        this.appId = appId;
        Preconditions.checkNotNull(appId);
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(callback);
        this.url = url;
        this.data = data;
        this.callback = callback;
        this.headers = headers;
    }

    @Override
    public final void run() {
        // The worker-thread check comes before any network work is started.
        this.client.checkOnWorkerThread();
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        Map<String, List<String>> headerFields = null;
        // Stays 0 unless getResponseCode returned, so a result with code 0 means the failure
        // happened before a status was read.
        int responseCode = 0;
        byte[] response;
        try {
            connection = this.client.openConnection(this.url);
            if (this.headers != null) {
                for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (this.data != null) {
                // The request body is sent gzip-compressed.
                byte[] compressed = this.client.getUtils().gzip(this.data);
                this.client.getLog().verbose().log("Uploading data. size", compressed.length);
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Encoding", "gzip");
                // The declared length must match the bytes written, and the body goes out in one
                // write of exactly compressed.length bytes.
                connection.setFixedLengthStreamingMode(compressed.length);
                connection.connect();
                outputStream = connection.getOutputStream();
                outputStream.write(compressed);
                outputStream.close();
                // Cleared after a clean close so the catch blocks do not close the same stream a
                // second time.
                outputStream = null;
            }
            responseCode = connection.getResponseCode();
            headerFields = connection.getHeaderFields();
            response = this.client.readResponse(connection);
        } catch (IOException ex) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    this.client.getLog().error().log("Error closing HTTP compressed POST connection output stream. appId", MeasurementLog.appIdForLog(this.appId), closeError);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // The result carries the exception and no body; headerFields is still null if the
            // failure came before getHeaderFields.
            this.client.getCallbackExecutor().execute(new UploadResult(this.appId, this.callback, responseCode, ex, null, headerFields));
            return;
        } catch (Throwable th) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                    this.client.getLog().error().log("Error closing HTTP compressed POST connection output stream. appId", MeasurementLog.appIdForLog(this.appId), closeError);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Other throwables still post a result, with no exception object and no body, before
            // being rethrown to the thread running this task.
            this.client.getCallbackExecutor().execute(new UploadResult(this.appId, this.callback, responseCode, null, null, headerFields));
            throw th;
        }
        if (connection != null) {
            connection.disconnect();
        }
        // Status, body and headers all reach the callback; a non-2xx status gets no special
        // handling here.
        this.client.getCallbackExecutor().execute(new UploadResult(this.appId, this.callback, responseCode, null, response, headerFields));
    }
}
