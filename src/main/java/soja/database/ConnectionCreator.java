package soja.database;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionCreator
{

  /**
   * 创建数据库连接
   * @throws SQLException
   * @return Connection
   */
  public Connection createConnection() throws SQLException;

  /**
   * 关闭数据库连接，回收数据库连接资源
   * @param conn Connection
   */
  public void closeConnection(Connection conn);

  /**
   * 获得数据库种类
   * @return DbProvider
   */
  public DbProvider getDbProvider();

}
