/*
 * Pairs a name with its own DataCache, which is created with the manager and returned as the same
 * instance on every call.
 */
package soja.lang.cache;

/**
 * 有名称的数据缓冲池, 每个数据库一个
 */
public class DataCacheManager
{
  private String cacheName;
  private DataCache dataCache = new DataCache();

  public DataCacheManager(String cacheName)
  {
    this.cacheName = cacheName;
  }

  public String getCacheName()
  {
    return cacheName;
  }

  public DataCache getDataCache()
  {
    return dataCache;
  }
}
