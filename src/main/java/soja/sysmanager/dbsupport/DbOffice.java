/*
 * Represents one office, a unit in a hierarchy stored in the system database, where each level
 * appends two characters to the parent's ID. The creating constructor checks the code and parent
 * ID, generates the next free child ID, inserts the office and links it to the factory's current
 * system. The other constructors either load an existing office by ID or code, or build one from
 * rows already read and check whether it belongs to the current system. Name and code setters
 * write through to the database, while parent lookup, sub-offices, properties and system
 * assignment go through the factory's managers.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;

public class DbOffice implements Office {

  /**
   * Set only by the creating constructor, where it is the prefix for the new office's ID.
   */
  private String parentOfficeId = "";
  /**
   * Two characters per level, so "0102" is a child of "01".
   */
  private String officeId = "";
  private String officeCode = null;
  private String officeName = null;
  /**
   * Filled on the first getOfficeParent call and reused after that; it stays null for a top-level
   * office.
   */
  private Office officeParent = null; // 缓存上级单位信息
  private SysManagerFactory factory = null;

  private static final long serialVersionUID = -6529966414376753113L;

  public DbOffice() {
  }

  /**
   * Rejects codes containing a space, "<", ">" or ".", and parent IDs with any non-digit. An empty
   * parent ID passes, and the new office is then top-level with ID "01" or the next free one. Any
   * failure while inserting is rethrown as UnauthorizedException with only its message.
   */
  protected DbOffice(String pId, String oCode, String oName, SysManagerFactory factory) throws UnauthorizedException, OfficeNotFoundException {

    parentOfficeId = pId;
    officeName = oName;
    officeCode = oCode;
    this.factory = factory;

    // ************************************************
    // 这里对officeCode的合法性进行简单的检查
    // ************************************************
    String contain = "单位代码非法! 单位代码(";
    if( StringUtils.indexOf( officeCode, " " )>=0 ) {
      throw new UnauthorizedException(contain+officeCode+")中含有空格!");
    }
    if( StringUtils.indexOf( officeCode, "<" )>=0 ) {
      throw new UnauthorizedException(contain+officeCode+")中含有 < 符号!");
    }
    if( StringUtils.indexOf( officeCode, ">" )>=0 ) {
      throw new UnauthorizedException(contain+officeCode+")中含有 > 符号!");
    }
    if( StringUtils.indexOf( officeCode, "." )>=0 ) {
      throw new UnauthorizedException(contain+officeCode+")中含有 . 符号!");
    }
    if( !isNumericId( parentOfficeId ) ) {
      throw new UnauthorizedException("上级单位ID非法! 上级单位ID("+parentOfficeId+")中只能含有数字!");
    }

    try {
      insertIntoDb();
    } catch( Exception ex ) {
      throw new UnauthorizedException( ex.getMessage());
    }
  }

  /**
   * The ID is upper-cased and trimmed before lookup; the code stays null, so loadFromDb searches
   * by ID.
   */
  protected DbOffice(String oId, SysManagerFactory factory) throws OfficeNotFoundException {
    if( oId==null ) throw new OfficeNotFoundException();
    officeId = oId.toUpperCase().trim();
    this.factory = factory;
    loadFromDb();
  }

  /**
   * Lookup by trimmed code; oId is passed through unchanged, and loadFromDb then replaces both
   * with the stored values.
   */
  protected DbOffice(String oId, String oCode, SysManagerFactory factory) throws OfficeNotFoundException {
    if( oCode==null ) throw new OfficeNotFoundException();
    officeId = oId;
    officeCode = oCode.trim();
    this.factory = factory;
    loadFromDb();
  }

  /**
   * Builds the office without a query, matching IDs case-insensitively. inSystem becomes true only
   * when office_systems has a row for both this ID and the current system ID. With currentSystem
   * true the office must be linked to the system, and with false it must not be. If no row in
   * offices matches, name and code stay null and inSystem stays false.
   */
  protected DbOffice(String oId, Collection offices, Collection office_systems, SysManagerFactory factory, boolean currentSystem) throws OfficeNotFoundException {

    try {
      if( oId==null ) throw new OfficeNotFoundException();
      officeId = oId.toUpperCase().trim();
      this.factory = factory;

      boolean inSystem = false;
      for( Iterator it = offices.iterator(); it.hasNext(); ) {
        Row row = (Row)it.next();
        if( StringUtils.equalsIgnoreCase( row.getString("单位ID"), officeId ) ) {
          officeName = row.getString("单位名称");
          officeCode = row.getString("单位代码");
          for( Iterator it1 = office_systems.iterator(); it1.hasNext(); ) {
            Row row1 = (Row)it1.next();
            if( StringUtils.equalsIgnoreCase( row1.getString("单位ID"), officeId ) && StringUtils.equalsIgnoreCase( row1.getString("系统ID"), factory.getSystemInfo().getSystemId() ) ) {
              inSystem = true;
              break;
            }
          }
        }
      }

      if( currentSystem ) {
        if( !inSystem ) throw new OfficeNotFoundException();
      } else {
        if( inSystem ) throw new OfficeNotFoundException();
      }
    }
    catch( NoSuchColumnException ex ) {
      throw new OfficeNotFoundException( ex.getMessage() );
    }
  }

  public String getOfficeId() {
    return officeId;
  }

  public String getOfficeCode() {
    return officeCode;
  }

  /**
   * The field keeps the new value even when saving fails; an SQLException is logged and reported
   * as false.
   */
  public boolean setOfficeCode(String oCode) throws UnauthorizedException {
    officeCode = oCode;
    try {
      return saveToDb();
    } catch (SQLException sqle) {
      SojaLog.log(SojaLevel.WARNING, sqle);
      return false;
    }
  }

  /**
   * The stored name is HTML-escaped on the way out, but toString returns it raw.
   */
  public String getOfficeName() {
    return StringUtils.escapeHTMLTags(officeName);
  }

  public boolean setOfficeName(String oName) throws UnauthorizedException {
    officeName = oName;
    try {
      return saveToDb();
    } catch (SQLException sqle) {
      SojaLog.log(SojaLevel.WARNING, sqle);
      return false;
    }
  }

  /**
   * Level is the ID length divided by two, e.g. "0102" gives 2.
   */
  public int getOfficeLevel() {
    return StringUtils.length( getOfficeId() )/2;
  }

  /**
   * The parent ID is this ID minus its last two characters, e.g. "0102" gives "01"; IDs of two
   * characters or fewer have no parent and yield null.
   */
  public Office getOfficeParent() throws UnauthorizedException, OfficeNotFoundException {
    if( officeParent==null ) {
      if( officeId.length()>2 ) {
        officeParent = factory.getOfficeManager().getOffice( officeId.substring(0,officeId.length()-2) );
      }
    }
    return officeParent;
  }

  public List getSubOffices() throws UnauthorizedException {
    return factory.getOfficeManager().getSubOffices( this );
  }

  public List getDirectSubOffices() throws UnauthorizedException {
    return factory.getOfficeManager().getDirectSubOffices( this );
  }

  // 注意:本方法不检查命令的合法性, 需在上层应用中检查
  public boolean assignUser(User user) throws UnauthorizedException {
    DbConnection con=null;
    TableUserOffice tableAccess = null;
    try {
      con = DbResource.createSysDbConnection();
      tableAccess = new TableUserOffice();
      tableAccess.setDbConnection(con);
      tableAccess.delete( user.getUserId(), getOfficeId() );
      tableAccess.insert( user.getUserId(), getOfficeId() );
      tableAccess = null;

      con.createDbStatement().clearDataCache("USER");
      con.createDbStatement().clearDataCache("OFFICE");

      return true;
    }
    catch( Exception ex ) {
      SojaLog.log( SojaLevel.WARNING, ex );
      throw new UnauthorizedException(ex.getMessage());
    }
  }

  /**
   * The user is revoked from the current system before the office link is deleted, so if the
   * delete fails that revocation has already happened.
   */
  public boolean revokeUser(User user) throws UnauthorizedException {
    DbConnection con = null;
    TableUserOffice tableAccess = new TableUserOffice();
    try {
      user.revokeSystem( factory.getSystemInfo() );
      con = DbResource.createSysDbConnection();
      tableAccess.setDbConnection(con);
      tableAccess.delete( user.getUserId(), getOfficeId() );

      con.createDbStatement().clearDataCache("USER");
      con.createDbStatement().clearDataCache("OFFICE");

      return true;
    }
    catch( Exception ex ) {
      SojaLog.log( SojaLevel.WARNING, ex );
      throw new UnauthorizedException(ex.getMessage());
    }
    finally {
      tableAccess = null;
    }
  }

  public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException {
    return factory.getOfficeManager().assignSystem( this, systemInfo.getSystemId() );
  }

  public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException {
    return factory.getOfficeManager().revokeSystem( this, systemInfo.getSystemId() );
  }

  public String toString() {
    return officeName;
  }

  /**
   * Identity is the office ID alone, so instances built by different constructors are equal when
   * their IDs match.
   */
  public boolean equals(Object obj) {
    if( this == obj ) {
      return true;
    } else if( obj!=null && obj instanceof DbOffice ) {
      return StringUtils.equals( officeId, ((DbOffice)obj).getOfficeId() );
    } else {
      return false;
    }
  }

  public Properties getOfficeProperties() throws UnauthorizedException {
    return factory.getPropertiesManager().getOfficeProperties( this );
  }

  public String getOfficeProperty(String property_name) throws UnauthorizedException {
    return factory.getPropertiesManager().getOfficeProperty( this, property_name );
  }

  public void setOfficeProperty(String property_name, String property_value) throws UnauthorizedException {
    factory.getPropertiesManager().setOfficeProperty( this, property_name, property_value );
  }

  public boolean contains(Office office) throws UnauthorizedException {
    // True for this office and the offices under it, whose IDs start with this office's ID.
    return StringUtils.startsWith( office.getOfficeId(), officeId );
  }

  /**
   * The lookup uses the connection's system ID together with the ID and code; the stored row then
   * overwrites all three fields. The error message names the office when a name is known and
   * otherwise shows its ID. NoSuchColumnException is caught before the general Exception so that
   * it gets its own log text.
   */
  private void loadFromDb() throws OfficeNotFoundException {
    DbConnection con = null;
    TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
    try {
      con = DbResource.createSysDbConnection();
      tableOfficeInfo.setDbConnection(con);
      Row row = tableOfficeInfo.getOffice( con.getSystemId(), officeId, officeCode );
      if( row==null ) {
        if( officeName!=null )
          throw new OfficeNotFoundException( new StringBuffer("无法从数据库中读取单位 ").append(officeName).append(" 的信息.").toString() );
        else
          throw new OfficeNotFoundException( new StringBuffer("无法从数据库中读取单位 ").append(officeId).append(" 的信息.").toString() );
      }
      officeId = row.getString("单位ID");
      officeName = row.getString("单位名称");
      officeCode = row.getString("单位代码");
    }
    catch( NoSuchColumnException ex ) {
      SojaLog.log( SojaLevel.WARNING, "出错!", ex );
      throw new OfficeNotFoundException( new StringBuffer("读取单位 ").append(officeId).append(" 时, 操作数据库出错.").toString(), ex);
    }
    catch( Exception ex ) {
      SojaLog.log( SojaLevel.WARNING, "无法产生数据库连接!", ex );
      throw new OfficeNotFoundException( new StringBuffer("读取单位 ").append(officeId).append(" 时, 操作数据库出错.").toString(), ex);
    }
  }

  private void insertIntoDb() throws Exception {
    DbConnection con = null;
    TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
    TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
    try {
      con = DbResource.createSysDbConnection();

      // 取得该上级单位下最大的单位ID, 以生成新单位ID.
      DbStatement stmt = con.createDbStatement();
      // Only IDs that start with the parent ID and are exactly two characters longer count, i.e.
      // the direct children.
      String sql = "Select Max(officeId) From DfcOfficeInfo Where officeId Like '" + parentOfficeId + "%'" + " And Length(officeId) = " + (parentOfficeId.length()+2);
      sql = stmt.getDbProvider().refreshSql(sql);
      stmt.setPstmt(sql);
      DbResultSet rset = stmt.executeDbQuery();
      if( rset.next() ) {
        String val = rset.getRow().getString(1); // val即表示MAX(officeId)中的值
        // A null maximum means the parent has no children yet, so numbering starts at "01".
        if( val==null ) {
          officeId = parentOfficeId + "01";
        } else {
          // The maximum is incremented as a number and zero-padded back to child length: parent
          // "01", max "0103" gives 103+1=104, then "0104". This parse is why the parent ID must be
          // all digits.
          officeId = StringUtils.zeroPadString(String.valueOf(Integer.parseInt(rset.getRow().getString(1))+1), parentOfficeId.length()+2);
        }
      } else {
        officeId = parentOfficeId + "01";
      }

      tableOfficeInfo.setDbConnection(con);
      tableOfficeInfo.insertOffice(officeId, officeCode, officeName);

      tableOfficeSystem.setDbConnection(con);
      // Linking the new office to the factory's system makes it visible to that system's
      // membership checks.
      tableOfficeSystem.insert(factory.getSystemInfo().getSystemId(), officeId);
    }
    catch( Exception ex ) {
      SojaLog.log( SojaLevel.WARNING, ex );
      throw ex;
    }
    finally {
      tableOfficeInfo = null;
      tableOfficeSystem = null;
    }
  }

  private boolean saveToDb() throws SQLException, UnauthorizedException {
    DbConnection con = null;
    TableOfficeInfo tab = new TableOfficeInfo();
    try {
      con = DbResource.createSysDbConnection();
      tab.setDbConnection(con);

      // The OFFICE cache is cleared before the row is written; the result is whatever saveOffice
      // reports.
      con.createDbStatement().clearDataCache("OFFICE");

      return tab.saveOffice( officeId, officeCode, officeName );
    }
    finally {
      tab = null;
    }
  }

  /**
   * An overload rather than an override: it compares IDs with any Office implementation, while
   * equals(Object) accepts only DbOffice.
   */
  public boolean equals(Office other) {
    return StringUtils.equals( officeId, other.getOfficeId() );
  }

  /**
   * Accepts null and the empty string; otherwise every character must be an ASCII digit 0 to 9.
   */
  private static boolean isNumericId(String id) {
    if( id==null ) return true;
    for( int i=0; i<id.length(); i++ ) {
      char c = id.charAt(i);
      if( c<'0' || c>'9' ) return false;
    }
    return true;
  }
}
