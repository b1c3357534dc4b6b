/*
 * Stand-in for Play services measurement's upload result: hands one upload's outcome to its
 * callback when run.
 */
package com.google.android.gms.measurement.a;

import java.util.List;
import java.util.Map;

final class x implements Runnable {

    private final String appId;
    private final w callback;
    private final int responseCode;
    private final Throwable error;
    private final byte[] body;
    private final Map<String, List<String>> headers;

    x(String appId, w callback, int responseCode, Throwable error, byte[] body,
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
        callback.a(appId, responseCode, error, body, headers);
    }
}
