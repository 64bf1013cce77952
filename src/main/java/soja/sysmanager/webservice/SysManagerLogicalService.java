/*
 * Declares the remote operations for security management: passports and authorizations, users,
 * offices, roles, menus, permissions, properties, alerts, broadcasts, layouts and messages. The
 * types fix the order of calls. getPassport yields a Passport, getAuthorization turns that
 * Passport into an Authorization, and every other method takes that Authorization as its first
 * argument. Most methods declare UnauthorizedException. Lookups add a not-found exception, and
 * creations add an already-exists exception.
 */
package soja.sysmanager.webservice;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;
import soja.database.DbResultSet;
import soja.sysmanager.Authorization;
import soja.sysmanager.Broadcast;
import soja.sysmanager.Layout;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeAlreadyExistsException;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Passport;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.WorkRecordFlag;

/**
 * 安全管理的 Burlap 服务接口 (SysManagerLogicalServiceBurlapImpl 实现)
 */
public interface SysManagerLogicalService
{
	/**
	 * Only this method and getAuthorization take no Authorization. The Passport returned here is
	 * the input that getAuthorization needs, and it carries no other use in this interface.
	 */
	public Passport getPassport(SystemInfo systemInfo, String userId, String password, String processId, String sessionId)
		throws UnauthorizedException;

	public Authorization getAuthorization(SystemInfo systemInfo, Passport passport)
		throws UnauthorizedException;

	public User getPureUser(Authorization authorization,String userId)
		throws UserNotFoundException,UnauthorizedException;

	public User getUser(Authorization authorization,String userId)
		throws UserNotFoundException,UnauthorizedException;

	/**
	 * The office is passed as an Office object, not an id. The caller must handle three declared
	 * cases: an existing user id, an office that cannot be found, and a refused authorization.
	 */
	public User createUser(Authorization authorization,String userId, String userName, String password, Office office)
		throws UserAlreadyExistsException,UnauthorizedException,OfficeNotFoundException;

	public void deleteUser(Authorization authorization,User user)
		throws UnauthorizedException;

	public void updateUserName(Authorization authorization,User user,String userName)
		throws UnauthorizedException;

	public void updateUserPassword(Authorization authorization,User user,String password)
		throws UnauthorizedException;

	/**
	 * This sets a single Permission on the user. Permissions that depend on a role go through
	 * setUserRolePermission and setUserRolePermissions further down.
	 */
	public void updateUserPermission(Authorization authorization,User user,Permission permission)
		throws UnauthorizedException;

	/**
	 * Raw List results here and in the other list methods give no element type in the signature,
	 * so callers cast each element themselves.
	 */
	public List getUserSystemIds(Authorization authorization,User user)
		throws UnauthorizedException;

	/**
	 * The Outside variants for users and offices have the same parameter and return types as
	 * getUser, getUsers, getOffice and getOffices. The signatures alone do not tell the two apart.
	 */
	public User getUserOutside(Authorization authorization,String userId)
		throws UserNotFoundException,UnauthorizedException;

	public List getUsers(Authorization authorization)
		throws UnauthorizedException;

	public List getUsersByOffice(Authorization authorization,Office office)
		throws UnauthorizedException;

	public List getUsersByRole(Authorization authorization,Role role)
		throws UnauthorizedException;

	public List getUsersOutside(Authorization authorization)
		throws UnauthorizedException;

	/**
	 * The user system pair takes a SystemInfo, while assignOfficeSystem and revokeOfficeSystem
	 * take a plain systemId string. All four report their outcome as a boolean.
	 */
	public boolean assignUserSystem(Authorization authorization,User user,SystemInfo systemInfo)
		throws UnauthorizedException;

	public boolean revokeUserSystem(Authorization authorization,User user,SystemInfo systemInfo)
		throws UnauthorizedException;

	/**
	 * The parent is given as an id string. The method declares OfficeNotFoundException next to
	 * OfficeAlreadyExistsException, so both a missing parent and a duplicate code or office are
	 * declared outcomes.
	 */
	public Office createOffice(Authorization authorization,String parentOfficeId, String officeCode, String officeName)
		throws OfficeAlreadyExistsException,OfficeNotFoundException,UnauthorizedException;

	public Office getOfficeByUser(Authorization authorization,User user)
		throws OfficeNotFoundException,UnauthorizedException;

	public Office getOffice(Authorization authorization,String officeId)
		throws OfficeNotFoundException,UnauthorizedException;

	public Office getOfficeByCode(Authorization authorization,String officeCode)
		throws OfficeNotFoundException,UnauthorizedException;

	public void deleteOffice(Authorization authorization,Office office)
		throws UnauthorizedException;

	public boolean assignOfficeUser(Authorization authorization,Office office,User user)
		throws UnauthorizedException;

	public boolean revokeOfficeUser(Authorization authorization,Office office, User user)
		throws UnauthorizedException;

	public boolean updateOfficeCode(Authorization authorization,Office office,String officeCode)
		throws UnauthorizedException;

	public boolean updateOfficeName(Authorization authorization,Office office,String officename)
		throws UnauthorizedException;

	/**
	 * The new parent is passed as an Office together with an int orderId. createRole and setRole
	 * pass their orderId as a String instead.
	 */
	public boolean updateOfficeParent(Authorization authorization,Office office,Office parentOffice,int orderId)
		throws UnauthorizedException;

	public boolean assignOfficeSystem(Authorization authorization,Office office,String systemId)
		throws UnauthorizedException;

	public boolean revokeOfficeSystem(Authorization authorization,Office office, String systemId)
		throws UnauthorizedException;

	public List getOffices(Authorization authorization)
		throws UnauthorizedException;

	/**
	 * getSubOffices and getDirectSubOffices share one signature. Only the method name selects
	 * between them.
	 */
	public List getSubOffices(Authorization authorization,Office office)
		throws UnauthorizedException;

	public List getDirectSubOffices(Authorization authorization,Office office)
		throws UnauthorizedException;

	public Office getOfficeOutside(Authorization authorization,String officeId)
		throws OfficeNotFoundException,UnauthorizedException;

	public List getOfficesOutside(Authorization authorization)
		throws UnauthorizedException;

	public Role getRole(Authorization authorization,String roleId)
		throws RoleNotFoundException,UnauthorizedException;

	public Role createRole(Authorization authorization,String roleId, String roleName, String roleNote, String orderId)
		throws RoleAlreadyExistsException,UnauthorizedException;

	/**
	 * deleteRole takes an id, returns a boolean and declares RoleNotFoundException. deleteUser,
	 * deleteOffice and deleteMenu take the object and declare only UnauthorizedException.
	 */
	public boolean deleteRole(Authorization authorization,String roleId)
		throws RoleNotFoundException,UnauthorizedException;

	public List getRolesByUser(Authorization authorization,User user)
		throws UnauthorizedException;

	public void setRole(Authorization authorization,Role role, String roleName, String roleNote, String orderId)
		throws UnauthorizedException;

	/**
	 * This returns a DbResultSet, read row by row with next and getRow, rather than a List. The
	 * like string is its only filter apart from the user.
	 */
	public DbResultSet getWorkRecords(Authorization authorization,User user, String like)
		throws UnauthorizedException;

	/**
	 * The record is tied to both a SystemInfo and a User, and a WorkRecordFlag value classifies it
	 * next to the free-text info.
	 */
	public boolean createWorkRecord(Authorization authorization,SystemInfo systemInfo, User user, WorkRecordFlag flag, String info)
		throws UnauthorizedException;

	public List getMenus(Authorization authorization,Role role)
		throws UnauthorizedException;

	/**
	 * getMenu and getMainMenu declare MenuNotFoundException. getParentMenu and getSubMenus declare
	 * only UnauthorizedException, so their callers have no not-found case to catch.
	 */
	public Menu getMenu(Authorization authorization,String menuId)
		throws UnauthorizedException,MenuNotFoundException;

	public Menu getMainMenu(Authorization authorization)
		throws UnauthorizedException,MenuNotFoundException;

	/**
	 * createMenu and setMenu share the same seven values after the menu identity: parentMenuId,
	 * menuName, menuNum, operatorType, operatorLink, otherProp and a Permission. createMenu names
	 * the menu by id, and setMenu passes the Menu object.
	 */
	public Menu createMenu(Authorization authorization,String menuId, String parentMenuId, String menuName, String menuNum, String operatorType, String operatorLink, String otherProp, Permission permission)
		throws UnauthorizedException;

	public boolean deleteMenu(Authorization authorization,Menu menu)
		throws UnauthorizedException;

	public List getMenuRoles(Authorization authorization,Menu menu)
		throws UnauthorizedException;

	/**
	 * Role links for a menu are set as a whole array of role ids in one call, and getMenuRoles
	 * reads them back as a List.
	 */
	public boolean setRoles(Authorization authorization,Menu menu,String[] roleIds)
		throws UnauthorizedException;

	public Menu getParentMenu(Authorization authorization,Menu menu)
		throws UnauthorizedException;

	public void setMenu(Authorization authorization,Menu menu, String parentMenuId, String menuName, String menuNum, String operatorType, String operatorLink, String otherProp, Permission permission)
		throws UnauthorizedException;

	public List getSubMenus(Authorization authorization,Menu menu)
		throws UnauthorizedException;

	/**
	 * The permission getters for user-role, menu-role and user-menu pairs declare no checked
	 * exception. Every permission setter and delete declares UnauthorizedException.
	 */
	public Permission getUserRolePermission(Authorization authorization,User user, Role role);

	public Permissions getUserRolePermissions(Authorization authorization,User user);

	public boolean setUserRolePermission(Authorization authorization,User user, Role role, Permission permission)
		throws UnauthorizedException;

	/**
	 * The plural setters take a Permissions collection, so several role entries for one user or
	 * menu are set in a single call.
	 */
	public boolean setUserRolePermissions(Authorization authorization,User user, Permissions permissions)
		throws UnauthorizedException;

	public boolean deleteUserRolePermissionByUser(Authorization authorization,User user, Role role)
		throws UnauthorizedException;

	public boolean deleteUserRolePermissionByRole(Authorization authorization,Role role)
		throws UnauthorizedException;

	public Permission getMenuRolePermission(Authorization authorization,Menu menu, Role role);

	public Permissions getMenuRolePermissionsByMenu(Authorization authorization,Menu menu);

	public Permissions getMenuRolePermissionsByRole(Authorization authorization,Role role);

	public boolean setMenuRolePermission(Authorization authorization,Menu menu, Role role, Permission permission)
		throws UnauthorizedException;

	public boolean setMenuRolePermissions(Authorization authorization,Menu menu,Permissions permissions)
		throws UnauthorizedException;

	public boolean deleteMenuRolePermissionsByMenu(Authorization authorization,Menu menu)
		throws UnauthorizedException;

	public boolean deleteMenuRolePermissionsByRole(Authorization authorization,Role role)
		throws UnauthorizedException;

	/**
	 * User-menu permissions have only these two getters. No method in this interface sets or
	 * deletes them.
	 */
	public Permission getUserMenuPermission(Authorization authorization,User user, Menu menu);

	public Permissions getUserMenuPermissions(Authorization authorization,User user);

	/**
	 * The office and user property groups mirror each other. Each can get one property by name,
	 * get all as Properties, set one, set those matching nameLike, and delete all. Neither group
	 * can delete a single property.
	 */
	public String getOfficeProperty(Authorization authorization,Office office, String name)
		throws UnauthorizedException;

	public Properties getOfficeProperties(Authorization authorization,Office office)
		throws UnauthorizedException;

	public void setOfficeProperty(Authorization authorization,Office office, String name, String value)
		throws UnauthorizedException;

	public void setOfficeProperties(Authorization authorization,Office office, String nameLike, String value)
		throws UnauthorizedException;

	public void deleteOfficeProperties(Authorization authorization,Office office)
		throws UnauthorizedException;

	public String getUserProperty(Authorization authorization,User user, String name)
		throws UnauthorizedException;

	public Properties getUserProperties(Authorization authorization,User user)
		throws UnauthorizedException;

	public void setUserProperty(Authorization authorization,User user, String name, String value)
		throws UnauthorizedException;

	public void setUserProperties(Authorization authorization,User user, String nameLike, String value)
		throws UnauthorizedException;

	public void deleteUserProperties(Authorization authorization,User user)
		throws UnauthorizedException;

	/**
	 * The alert methods are the only ones here that also declare SQLException, so callers must
	 * handle database errors from them directly.
	 */
	public List getAlerts(Authorization authorization,User user)
		throws UnauthorizedException,SQLException;

	public void setAlert(Authorization authorization,User user, String alertName, int value)
		throws UnauthorizedException,SQLException;

	public DbResultSet getDbAlerts(Authorization authorization)
		throws UnauthorizedException,SQLException;

	public DbResultSet getDbAlertsByName(Authorization authorization,String alertName)
		throws UnauthorizedException,SQLException;

	/**
	 * insertAlert and updateAlert take the same eight parameters, with alertName as the
	 * identifying value and orders as an int.
	 */
	public void insertAlert(Authorization authorization,String alertName, int orders, String existsText, String zeroText, String checkExp, String url, String target)
		throws UnauthorizedException ,SQLException;

	public void updateAlert(Authorization authorization,String alertName, int orders, String existsText, String zeroText, String checkExp, String url, String target)
		throws UnauthorizedException ,SQLException;

	public void deleteAlert(Authorization authorization,String alertName)
		throws UnauthorizedException,SQLException;

	public List getBroadcasts(Authorization authorization)
		throws UnauthorizedException;

	public Broadcast getBroadcast(Authorization authorization,String id)
		throws UnauthorizedException;

	/**
	 * insertBroadcast takes the posting User, and updateBroadcast takes the Broadcast in its
	 * place. The other seven parameters match in order, including the isTop and isUsed flags.
	 */
	public void insertBroadcast(Authorization authorization,User user,String broadcaseType,String broadcaseTitle,String broadcaseText,String url,String target,boolean isTop,boolean isUsed)
		throws UnauthorizedException;

	public void updateBroadcast(Authorization authorization,Broadcast broadcast,String broadcaseType,String broadcaseTitle,String broadcaseText,String url,String target,boolean isTop,boolean isUsed)
		throws UnauthorizedException;

	public void deleteBroadcast(Authorization authorization,Broadcast broadcast)
		throws UnauthorizedException;

	public List getLayouts(Authorization authorization)
		throws UnauthorizedException;

	public Layout getLayout(Authorization authorization,String id)
		throws UnauthorizedException;

	/**
	 * insertLayout and updateLayout share eleven parameters. The grid position is four ints:
	 * startRow, startCol, rowSpan and colSpan. Width and height are strings.
	 */
	public void insertLayout(Authorization authorization,String titleName,int startRow,int startCol,int rowSpan,int colSpan,String width,String height,String borderType,String className,boolean isUsed,String setUrl)
		throws UnauthorizedException;

	public void updateLayout(Authorization authorization,Layout layout,String titleName,int startRow,int startCol,int rowSpan,int colSpan,String width,String height,String borderType,String className,boolean isUsed,String setUrl)
		throws UnauthorizedException;

	public void deleteLayout(Authorization authorization,Layout layout)
		throws UnauthorizedException;

	/**
	 * A message names its sender, its recipient and a MessageModual. sendMessage then takes the
	 * resulting Message object.
	 */
	public Message createMessage(Authorization authorization,MessageModual modual, User fromUser, User toUser,String subject,String action,String text)
		throws UnauthorizedException;

	/**
	 * Reading a message needs both the user and the message id, and an unknown one is declared as
	 * MessageNotFoundException.
	 */
	public Message getMessage(Authorization authorization,User user, String messageId)
		throws MessageNotFoundException,UnauthorizedException;

	public void deleteMessage(Authorization authorization,User user, Message message)
		throws UnauthorizedException;

	public void deleteRecycledMessages(Authorization authorization,User user)
		throws UnauthorizedException;

	/**
	 * This takes an existing Message object, such as one returned by createMessage, rather than
	 * its fields.
	 */
	public void sendMessage(Authorization authorization,User user,Message message)
		throws UnauthorizedException;

	/**
	 * The count filters on box, modual and read state. getMessages below filters on box and modual
	 * only.
	 */
	public int getMessageCount(Authorization authorization,User user, MessageBox box, MessageModual modual, MessageRead read)
		throws UnauthorizedException;

	public List getMessages(Authorization authorization,User user,MessageBox box,MessageModual modual)
		throws UnauthorizedException;
}
