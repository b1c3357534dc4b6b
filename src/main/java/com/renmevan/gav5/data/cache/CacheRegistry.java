/*
 * Holds a single process-wide map from endpoint to timestamped value, created on the first
 * getCache call.
 */
package com.renmevan.gav5.data.cache;

import com.renmevan.news.prefs.ApiEndpoint;

import java.util.HashMap;
import java.util.Map;

public class CacheRegistry
{
  private static Map<ApiEndpoint, TimedValue> cache;

  public static Map<ApiEndpoint, TimedValue> getCache()
  {
    if (cache == null)
      cache = new HashMap();
    return cache;
  }
}
