package soja.database;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;

public interface ConnectionPool extends ConnectionCreator
{

  /**
   * 初始化数据库连接池
   * @param naming Context
   * @param properties Properties
   * @throws SQLException
   */
  public void init(Context naming,Properties properties) throws SQLException;

  /**
   * 释放所有数据库连接池资源
   */
  public void release();

  /**
   * 获得数据库种类
   * @return DbProvider
   */
  public DbProvider getDbProvider();

  /**
   * 获得正在连接数据库的连接数
   * @return int
   */
  public int getNumActive();

  /**
   * 获得在数据库连接池中的空闲连接数
   * @return int
   */
  public int getNumIdle();

}
