/*
 * Stand-in for Play services measurement's upload result: hands one upload's outcome to its
 * callback when run.
 */
package com.google.android.gms.measurement.internal;

import java.util.List;
import java.util.Map;

final class UploadResult implements Runnable {

    private final String appId;
    private final UploadCallback callback;
    private final int responseCode;
    private final Throwable error;
    private final byte[] body;
    private final Map<String, List<String>> headers;

    UploadResult(String appId, UploadCallback callback, int responseCode, Throwable error, byte[] body,
                 Map<String, List<String>> headers) {
        this.appId = appId;
        this.callback = callback;
        this.responseCode = responseCode;
        this.error = error;
        this.body = body;
        this.headers = headers;
    }

    @Override
    public void run() {
        callback.onUploadComplete(appId, responseCode, error, body, headers);
    }
}
