package soja.lang.cache;

/**
 * 缓冲池中的一项: 由 DataBuilder 在首次读取时生成, 存在 lifeTime 毫秒
 */
public interface DataEntry
{
  public void setKey(String key);

  public void setDbType(String dbType);

  public void setDataBuilder(DataBuilder dataBuilder);

  public void setLifeTime(long lifeTime);

  /**
   * 取数据, 首次读取时生成
   */
  public Object getData();

  /**
   * 剩余的存在时间(毫秒), 小于0为已过期
   */
  public long getRemainingTime();
}
