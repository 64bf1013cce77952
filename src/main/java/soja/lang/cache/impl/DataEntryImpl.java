/*
 * Lazy cache entry. The first getData call asks the builder for the value and records the build
 * time, and remaining life is measured from that moment. Until the first read the entry reports
 * its full lifetime, so DataCache never treats an unbuilt entry as expired.
 */
package soja.lang.cache.impl;

import soja.lang.cache.DataBuilder;
import soja.lang.cache.DataEntry;

public class DataEntryImpl implements DataEntry
{
  private String key = null;
  private String dbType = null;
  private DataBuilder dataBuilder = null;
  private long lifeTime = 0;
  private Object data = null;
  /**
   * Zero means not yet built; it serves as the build flag for both synchronized methods.
   */
  private long buildTime = 0;

  public DataEntryImpl()
  {
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public void setDbType(String dbType)
  {
    this.dbType = dbType;
  }

  public void setDataBuilder(DataBuilder dataBuilder)
  {
    this.dataBuilder = dataBuilder;
  }

  public void setLifeTime(long lifeTime)
  {
    this.lifeTime = lifeTime;
  }

  public synchronized Object getData()
  {
    if (buildTime == 0)
    {
      // The builder must be set before the first read. Parameters are always passed as null.
      data = dataBuilder.buildData(key, null);
      buildTime = System.currentTimeMillis();
    }
    return data;
  }

  public synchronized long getRemainingTime()
  {
    if (buildTime == 0)
    {
      return lifeTime;
    }
    // Example: lifeTime 60000 ms with the value built 70000 ms ago gives -10000, which
    // DataCache.get treats as expired.
    return lifeTime - (System.currentTimeMillis() - buildTime);
  }
}
