/*
 * Stand-in for Play services measurement's upload callback: what one upload got back.
 */
package com.google.android.gms.measurement.internal;

import java.util.List;
import java.util.Map;

public interface UploadCallback {

    void onUploadComplete(String appId, int responseCode, Throwable error, byte[] body, Map<String, List<String>> headers);
}
