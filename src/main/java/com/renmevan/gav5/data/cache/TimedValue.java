/*
 * Wraps a value together with the time, in milliseconds, at which the wrapper was constructed.
 */
package com.renmevan.gav5.data.cache;

public class TimedValue<T>
{
  private long timestamp = System.currentTimeMillis();
  private T value;

  public TimedValue(T value)
  {
    this.value = value;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public T getValue()
  {
    return this.value;
  }
}
