/*
 * Serves as Volley's image cache: an LRU map from key to bitmap whose size is counted in
 * kilobytes.
 */
package com.renmevan.gav5.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap>
  implements ImageLoader.ImageCache
{
  /**
   * Uses one eighth of the heap limit, in KB. A 256 MB limit gives 268,435,456 / 1024 / 8 = 32,768
   * KB.
   */
  public static int defaultCacheSize()
  {
    return (int)(Runtime.getRuntime().maxMemory() / 1024L) / 8;
  }

  public BitmapLruCache()
  {
    this(defaultCacheSize());
  }

  public BitmapLruCache(int maxSize)
  {
    super(maxSize);
  }

  @Override
  protected int sizeOf(String key, Bitmap bitmap)
  {
    return sizeOfBitmap(key, bitmap);
  }

  /**
   * Row bytes times height is the pixel buffer size, and dividing by 1024 matches the KB units of
   * maxSize. Integer division counts a bitmap under 1 KB as 0.
   */
  protected int sizeOfBitmap(String key, Bitmap bitmap)
  {
    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
  }

  @Override
  public Bitmap getBitmap(String key)
  {
    return get(key);
  }

  @Override
  public void putBitmap(String key, Bitmap bitmap)
  {
    put(key, bitmap);
  }
}
