/*
 * Holds cache entries in a synchronized map and drops expired entries lazily. get removes an entry
 * once its remaining time goes negative, so expired entries stay in memory until they are read or
 * cleared. The bulk operations lock the map themselves, because iterating a synchronized map
 * requires the caller to hold its lock.
 */
package soja.lang.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据缓冲池: 键 -> DataEntry, 过期的项在读取时被移除
 */
public class DataCache
{
  private Map entries = Collections.synchronizedMap(new HashMap());

  public Object get(String key)
  {
    DataEntry entry = (DataEntry) entries.get(key);
    if (entry == null)
    {
      return null;
    }
    // Only strictly negative time counts as expired, so an entry with exactly 0 ms left is still
    // returned.
    if (entry.getRemainingTime() < 0)
    {
      // The two-argument remove deletes only while the key still maps to this entry, so a fresh
      // entry assigned concurrently is not lost.
      entries.remove(key, entry);
      return null;
    }
    return entry.getData();
  }

  public void assign(String key, DataEntry entry)
  {
    entries.put(key, entry);
  }

  /**
   * 清除以 preKey 开头的项, preKey 为 null 时全部清除
   */
  public void clearLike(String preKey)
  {
    synchronized (entries)
    {
      if (preKey == null)
      {
        entries.clear();
        return;
      }
      // The prefix match is case-sensitive: preKey "db1." removes "db1.users" but not "DB1.users".
      for (Iterator it = entries.keySet().iterator(); it.hasNext(); )
      {
        if (((String) it.next()).startsWith(preKey))
        {
          it.remove();
        }
      }
    }
  }

  /**
   * 各项剩余的存在时间(毫秒)
   */
  public Map getStatus()
  {
    Map status = new HashMap();
    synchronized (entries)
    {
      for (Iterator it = entries.entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry entry = (Map.Entry) it.next();
        // Values are Long milliseconds. The result is a separate map, so callers can read it
        // without holding the cache's lock.
        status.put(entry.getKey(), Long.valueOf(((DataEntry) entry.getValue()).getRemainingTime()));
      }
    }
    return status;
  }
}
