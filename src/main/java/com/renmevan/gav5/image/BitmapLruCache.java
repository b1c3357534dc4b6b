package com.renmevan.gav5.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap>
  implements ImageLoader.ImageCache
{
  /**
   * The budget is in kilobytes and is one eighth of max heap. For example, a 64 MB heap gives
   * 65536 KB / 8 = 8192 KB.
   */
  public static int defaultCacheSize()
  {
    return (int)(Runtime.getRuntime().maxMemory() / 1024L) / 8;
  }

  public BitmapLruCache()
  {
    this(defaultCacheSize());
  }

  public BitmapLruCache(int paramInt)
  {
    super(paramInt);
  }

  @Override
  protected int sizeOf(String paramString, Bitmap paramBitmap)
  {
    return sizeOfBitmap(paramString, paramBitmap);
  }

  protected int sizeOfBitmap(String paramString, Bitmap paramBitmap)
  {
    // Counted in KB to match the budget unit. A bitmap under 1 KB counts as 0.
    return paramBitmap.getRowBytes() * paramBitmap.getHeight() / 1024;
  }

  @Override
  public Bitmap getBitmap(String paramString)
  {
    return (Bitmap)get(paramString);
  }

  @Override
  public void putBitmap(String paramString, Bitmap paramBitmap)
  {
    put(paramString, paramBitmap);
  }
}
