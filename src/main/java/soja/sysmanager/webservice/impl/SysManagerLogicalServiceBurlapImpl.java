/*
 * Exposes the system-manager operations as a Burlap remote-call servlet. Each POST body is decoded
 * by a BurlapSkeleton bound to this same object, which calls the matching SysManagerLogicalService
 * method here and writes its result back. Clients first obtain a Passport and then an
 * Authorization from two static factories. That Authorization is the first argument of every later
 * call. Most methods turn it into a SysManagerFactory and forward the remaining arguments
 * unchanged to one of the factory's managers, while a few act directly on a domain object the
 * client sent; the skeleton is the only state the servlet keeps.
 */
package soja.sysmanager.webservice.impl;

import com.caucho.burlap.server.BurlapServlet;
import com.caucho.burlap.server.BurlapSkeleton;

import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;
import soja.database.DbResultSet;
import soja.sysmanager.Authorization;
import soja.sysmanager.AuthorizationFactory;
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
import soja.sysmanager.PassportFactory;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.webservice.SysManagerLogicalService;

/**
 * The servlet base receives the HTTP request and the skeleton routes the decoded call back into
 * methods of this same instance, so one object is both transport endpoint and service target.
 */
public class SysManagerLogicalServiceBurlapImpl extends BurlapServlet implements SysManagerLogicalService
{
	/**
	 * Built with this object as the call target and the interface as the API, so the skeleton only
	 * dispatches to methods SysManagerLogicalService declares; a public method added here but not
	 * to the interface cannot be reached remotely.
	 */
	private final BurlapSkeleton skeleton = new BurlapSkeleton(this, SysManagerLogicalService.class);

	/**
	 * The servlet container needs a public no-argument constructor to create the instance; the
	 * skeleton field is initialised during construction, before any request is served.
	 */
	public SysManagerLogicalServiceBurlapImpl()
	{
	}

	// as BurlapServlet.service, but with the dates that Burlap counts as references on one side only (SqlDateRefs)
	public void service(ServletRequest request, ServletResponse response) throws IOException, ServletException
	{
		// Only POST carries a Burlap call. The cast requires an HttpServletRequest, so a non-HTTP
		// ServletRequest would fail here with ClassCastException.
		if (!"POST".equals(((HttpServletRequest) request).getMethod())) {
			// Any other HTTP method gets the base servlet's handling, and its body is never read
			// as a call.
			super.service(request, response);
			// Returning here keeps a request the base class has already answered from also being
			// parsed as a Burlap call.
			return;
		}
		// Exceptions thrown by the invoked service method are reported back to the client by the
		// skeleton as an error reply. The catch blocks below therefore mostly see stream and
		// protocol failures.
		try {
			// The request reader and the response writer are both taken from SqlDateRefs, so
			// decoded arguments and encoded results use the same date handling. The skeleton reads
			// the method name and arguments, invokes the method on this object and writes the
			// reply.
			skeleton.invoke(SqlDateRefs.input(request.getInputStream()), SqlDateRefs.output(response.getOutputStream()));
		} catch (IOException e) {
			// I/O failures are rethrown as they are, which keeps them inside the declared
			// IOException so the container sees a broken connection as an I/O error.
			throw e;
		} catch (Exception e) {
			// Every other Exception is wrapped so the method stays within its declared
			// ServletException; Errors are not caught and propagate unchanged.
			throw new ServletException(e);
		}
	}

	/**
	 * Needs no Authorization, because it is the first step toward getting one. The credentials,
	 * process and session ids go straight to PassportFactory, and a rejection surfaces as the
	 * declared UnauthorizedException.
	 */
	public Passport getPassport(SystemInfo systemInfo, String userId, String password, String processId, String sessionId)
		throws UnauthorizedException
	{
		return PassportFactory.getPassport(systemInfo,userId,password,processId,sessionId);
	}

	/**
	 * Converts the Passport from getPassport into the Authorization that every other method here
	 * expects as its first argument.
	 */
	public Authorization getAuthorization(SystemInfo systemInfo, Passport passport)
		throws UnauthorizedException
	{
		return AuthorizationFactory.getAuthorization(systemInfo, passport);
	}

	/**
	 * A fresh SysManagerFactory is resolved from the authorization on each call rather than stored
	 * on the servlet. One instance serves all callers, so nothing per-caller is held between
	 * requests. This method reaches the manager's getPureUser, not getUser.
	 */
	public User getPureUser(Authorization authorization,String userId)
		throws UserNotFoundException,UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getPureUser(userId);
	}

	/**
	 * Same path as getPureUser, but through UserManager.getUser; an unknown id is reported through
	 * the declared UserNotFoundException.
	 */
	public User getUser(Authorization authorization,String userId)
		throws UserNotFoundException,UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUser(userId);
	}

	/**
	 * The Office object is forwarded as received. The declared exceptions cover a userId that
	 * already exists and an office the manager cannot find.
	 */
	public User createUser(Authorization authorization,String userId, String userName, String password, Office office)
		throws UserAlreadyExistsException,UnauthorizedException,OfficeNotFoundException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().createUser(userId,userName,password,office);
	}

	/**
	 * Takes a whole User object rather than an id, so the client needs one from an earlier lookup
	 * such as getUser; there is no return value, so failure shows only as an exception.
	 */
	public void deleteUser(Authorization authorization,User user)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getUserManager().deleteUser(user);
	}

	/**
	 * Like the other void updates here, it returns nothing, so a caller learns of failure only
	 * through an exception.
	 */
	public void updateUserName(Authorization authorization,User user,String userName)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getUserManager().updateUserName(user,userName);
	}
	
	/**
	 * The password string is forwarded untouched; any encoding or checking happens inside the user
	 * manager.
	 */
	public void updateUserPassword(Authorization authorization,User user,String password)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getUserManager().updateUserPassword(user,password);
	}
	
	/**
	 * Replaces the user's Permission through the user manager. Role-specific permissions are
	 * handled separately by the permissions-manager methods further down.
	 */
	public void updateUserPermission(Authorization authorization,User user,Permission permission) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getUserManager().updateUserPermission(user,permission);
	}

	/**
	 * Returns the manager's raw List unchanged; its element type is fixed by the user manager, not
	 * here.
	 */
	public List getUserSystemIds(Authorization authorization,User user)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUserSystemIds(user);
	}

	/**
	 * Forwards to the manager's getUserOutside, which keeps its own lookup rule apart from
	 * getUser's.
	 */
	public User getUserOutside(Authorization authorization,String userId) 
		throws UserNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUserOutside(userId);
	}

	/**
	 * getUsers, getUsersByOffice and getUsersByRole map onto three getUsers overloads of the
	 * manager. Each gets its own remote name, while Java picks the overload by argument type, for
	 * example an Office argument selects getUsers(Office).
	 */
	public List getUsers(Authorization authorization) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUsers();
	}

	/**
	 * Selects the manager's getUsers(Office) overload.
	 */
	public List getUsersByOffice(Authorization authorization,Office office) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUsers(office);
	}

	/**
	 * Selects the manager's getUsers(Role) overload.
	 */
	public List getUsersByRole(Authorization authorization,Role role) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUsers(role);
	}

	/**
	 * Forwards to the manager's getUsersOutside; the list is passed back as returned.
	 */
	public List getUsersOutside(Authorization authorization) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUsersOutside();
	}

	/**
	 * Users are linked to a system by a full SystemInfo, whereas offices use a plain systemId
	 * string in assignOfficeSystem. The boolean is the manager's own result.
	 */
	public boolean assignUserSystem(Authorization authorization,User user,SystemInfo systemInfo) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().assignSystem(user,systemInfo);
	}

	/**
	 * Mirror of assignUserSystem; the manager's boolean is returned unchanged.
	 */
	public boolean revokeUserSystem(Authorization authorization,User user,SystemInfo systemInfo) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().revokeSystem(user,systemInfo);
	}

	/**
	 * The parent is named by id, and the new office by code and name. The call declares both
	 * OfficeAlreadyExistsException and OfficeNotFoundException, which come from the office
	 * manager.
	 */
	public Office createOffice(Authorization authorization,String parentOfficeId, String officeCode, String officeName)
		throws OfficeAlreadyExistsException,OfficeNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().createOffice(parentOfficeId,officeCode,officeName);
	}

	/**
	 * Uses the manager's getOffice(User) overload to find the office a user belongs to.
	 */
	public Office getOfficeByUser(Authorization authorization,User user)
		throws OfficeNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOffice(user);
	}

	/**
	 * Uses the getOffice(String) overload, looking up by office id rather than by code.
	 */
	public Office getOffice(Authorization authorization,String officeId) 
		throws OfficeNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOffice(officeId);
	}

	/**
	 * Looks up by office code, the value set in createOffice or updateOfficeCode, rather than by
	 * id.
	 */
	public Office getOfficeByCode(Authorization authorization,String officeCode)
		throws OfficeNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOfficeByCode(officeCode);
	}

	/**
	 * Void deletion by Office object; the outcome is known only through exceptions.
	 */
	public void deleteOffice(Authorization authorization,Office office)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getOfficeManager().deleteOffice(office);
	}

	/**
	 * Works on the Office object received from the client and returns its assignUser result. No
	 * factory or manager is involved, so any checks are those inside Office itself.
	 */
	public boolean assignOfficeUser(Authorization authorization,Office office,User user)
		throws UnauthorizedException
	{
		return office.assignUser(user);
	}

	/**
	 * Like assignOfficeUser, this goes straight to the Office object and returns its boolean.
	 */
	public boolean revokeOfficeUser(Authorization authorization,Office office, User user)
		throws UnauthorizedException
	{
		return office.revokeUser(user);
	}
	
	/**
	 * Changes the code directly on the received Office; getOfficeByCode later finds the office by
	 * this value.
	 */
	public boolean updateOfficeCode(Authorization authorization,Office office,String officeCode)
		throws UnauthorizedException
	{
		return office.setOfficeCode(officeCode);
	}
		
	/**
	 * Direct call on the received Office, returning its setOfficeName result.
	 */
	public boolean updateOfficeName(Authorization authorization,Office office,String officename)
		throws UnauthorizedException
	{
		return office.setOfficeName(officename);
	}
	
	/**
	 * Unlike the other office edits, re-parenting goes through the office manager. The int orderId
	 * travels with the new parent, which gives the manager both the new parent and an ordering
	 * value in one call.
	 */
	public boolean updateOfficeParent(Authorization authorization,Office office,Office parentOffice,int orderId)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().setOfficeParent(office,parentOffice,orderId);
	}

	/**
	 * Forwards the office and a systemId string to the manager's assignSystem, returning its
	 * boolean.
	 */
	public boolean assignOfficeSystem(Authorization authorization,Office office,String systemId)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().assignSystem(office,systemId);
	}

	/**
	 * Mirror of assignOfficeSystem through the manager's revokeSystem.
	 */
	public boolean revokeOfficeSystem(Authorization authorization,Office office, String systemId)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().revokeSystem(office,systemId);
	}

	/**
	 * Returns the manager's office list as is.
	 */
	public List getOffices(Authorization authorization) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOffices();
	}

	/**
	 * getSubOffices and getDirectSubOffices differ only in which manager method they reach; each
	 * list is returned unchanged.
	 */
	public List getSubOffices(Authorization authorization,Office office) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getSubOffices(office);
	}

	public List getDirectSubOffices(Authorization authorization,Office office)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getDirectSubOffices(office);
	}

	/**
	 * Forwards to the manager's getOfficeOutside; the declared OfficeNotFoundException comes from
	 * there.
	 */
	public Office getOfficeOutside(Authorization authorization,String officeId) 
		throws OfficeNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOfficeOutside(officeId);
	}

	public List getOfficesOutside(Authorization authorization)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOfficesOutside();
	}

	/**
	 * Looks a role up by id; an unknown id surfaces as RoleNotFoundException.
	 */
	public Role getRole(Authorization authorization,String roleId) 
		throws RoleNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getRoleManager().getRole(roleId);
	}

	/**
	 * The role's orderId is a String here, whereas updateOfficeParent takes an int orderId; the
	 * value is passed to the role manager untouched.
	 */
	public Role createRole(Authorization authorization,String roleId, String roleName, String roleNote, String orderId)
		throws RoleAlreadyExistsException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getRoleManager().createRole(roleId,roleName,roleNote,orderId);
	}

	/**
	 * Deletion is by role id and returns the manager's boolean, and it can also raise
	 * RoleNotFoundException.
	 */
	public boolean deleteRole(Authorization authorization,String roleId) 
		throws RoleNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getRoleManager().deleteRole(roleId);
	}

	/**
	 * Maps to the role manager's getRoles(User) overload.
	 */
	public List getRolesByUser(Authorization authorization,User user)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getRoleManager().getRoles(user);
	}

	/**
	 * Calls set on the received Role with name, note and orderId together, so all three are
	 * replaced in one step. The role id is not among the arguments and cannot change here.
	 */
	public void setRole(Authorization authorization,Role role,  String roleName, String roleNote, String orderId) 
		throws UnauthorizedException
	{
		role.set(roleName,roleNote,orderId);
	}

	/**
	 * The like string is forwarded as is to filter the user's work records. The result is a
	 * DbResultSet, not a List.
	 */
	public DbResultSet getWorkRecords(Authorization authorization,User user, String like)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getWorkRecordManager().getWorkRecords(user,like);
	}

	/**
	 * Records an entry for a system and a user with a WorkRecordFlag and free text, returning the
	 * manager's boolean.
	 */
	public boolean createWorkRecord(Authorization authorization,SystemInfo systemInfo, User user, WorkRecordFlag flag, String info)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getWorkRecordManager().createWorkRecord(systemInfo,user,flag,info);
	}

	/**
	 * Returns the menus the menu manager associates with the given role.
	 */
	public List getMenus(Authorization authorization,Role role)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().getMenus(role);
	}

	/**
	 * Lookup by id; an unknown id surfaces as MenuNotFoundException.
	 */
	public Menu getMenu(Authorization authorization,String menuId) 
		throws UnauthorizedException,MenuNotFoundException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().getMenu(menuId);
	}

	/**
	 * Needs no id; the menu manager decides which menu is the main one and may raise
	 * MenuNotFoundException.
	 */
	public Menu getMainMenu(Authorization authorization) 
		throws UnauthorizedException,MenuNotFoundException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().getMainMenu();
	}

	/**
	 * All seven menu fields plus the Permission are passed in the same order the manager's
	 * createMenu takes them.
	 */
	public Menu createMenu(Authorization authorization,String menuId, String parentMenuId, String menuName, String menuNum, String operatorType, String operatorLink, String otherProp, Permission permission)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().createMenu(menuId,parentMenuId,menuName,menuNum,operatorType,operatorLink,otherProp,permission);
	}

	/**
	 * Returns the menu manager's boolean for the deletion.
	 */
	public boolean deleteMenu(Authorization authorization,Menu menu)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().deleteMenu(menu);
	}

	/**
	 * Unwraps the Menu to its id before calling the manager, whereas setRoles passes the whole
	 * Menu. A null menu therefore fails here with NullPointerException before the manager is
	 * reached.
	 */
	public List getMenuRoles(Authorization authorization,Menu menu)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().getRoles(menu.getMenuId());
	}

	/**
	 * The roleIds array is forwarded as is; how it replaces the menu's existing roles is decided
	 * by the menu manager.
	 */
	public boolean setRoles(Authorization authorization,Menu menu,String[] roleIds)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().setRoles(menu,roleIds);
	}

	/**
	 * Asks the received Menu for its parent directly, without a factory lookup.
	 */
	public Menu getParentMenu(Authorization authorization,Menu menu)
		throws UnauthorizedException
	{
		return menu.getParentMenu();
	}
	
	/**
	 * Calls set on the received Menu. The menu id is not among the arguments, so this call can
	 * change the parent and other fields but never the id.
	 */
	public void setMenu(Authorization authorization,Menu menu, String parentMenuId, String menuName, String menuNum, String operatorType, String operatorLink, String otherProp, Permission permission) 
		throws UnauthorizedException
	{
		menu.set(parentMenuId,menuName,menuNum,operatorType,operatorLink,otherProp,permission);
	}

	public List getSubMenus(Authorization authorization,Menu menu)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().getSubMenus(menu);
	}

	/**
	 * The permission getters here declare no checked exceptions, unlike the permission setters and
	 * deleters below.
	 */
	public Permission getUserRolePermission(Authorization authorization,User user, Role role)
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getUserRole(user,role);
	}

	/**
	 * Returns a Permissions collection for all of the user's roles, against the single Permission
	 * from getUserRolePermission.
	 */
	public Permissions getUserRolePermissions(Authorization authorization,User user)
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getUserRoles(user);
	}

	/**
	 * Sets one user-role pair; setUserRolePermissions replaces several at once from a Permissions
	 * collection.
	 */
	public boolean setUserRolePermission(Authorization authorization,User user, Role role, Permission permission)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().setUserRole(user,role,permission);
	}

	public boolean setUserRolePermissions(Authorization authorization,User user, Permissions permissions)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().setUserRoles(user,permissions);
	}

	/**
	 * Deletes the entry for one user and role through the deleteUserRole(User, Role) overload.
	 */
	public boolean deleteUserRolePermissionByUser(Authorization authorization,User user, Role role)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().deleteUserRole(user,role);
	}

	/**
	 * Role-only overload of deleteUserRole; its scope is whatever the permissions manager removes
	 * for that role.
	 */
	public boolean deleteUserRolePermissionByRole(Authorization authorization,Role role)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().deleteUserRole(role);
	}

	/**
	 * Single menu-role lookup, with no checked exceptions declared.
	 */
	public Permission getMenuRolePermission(Authorization authorization,Menu menu, Role role)
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getMenuRole(menu,role);
	}

	/**
	 * getMenuRolePermissionsByMenu and getMenuRolePermissionsByRole reach two getMenuRoles
	 * overloads, selected by the Menu or Role argument type.
	 */
	public Permissions getMenuRolePermissionsByMenu(Authorization authorization,Menu menu)
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getMenuRoles(menu);
	}

	public Permissions getMenuRolePermissionsByRole(Authorization authorization,Role role)
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getMenuRoles(role);
	}

	/**
	 * Sets one menu-role pair and returns the permissions manager's boolean.
	 */
	public boolean setMenuRolePermission(Authorization authorization,Menu menu, Role role, Permission permission)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().setMenuRole(menu,role,permission);
	}

	/**
	 * Sets the menu's role permissions from a whole Permissions collection in one call.
	 */
	public boolean setMenuRolePermissions(Authorization authorization,Menu menu,Permissions permissions)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().setMenuRoles(menu,permissions);
	}

	/**
	 * Removes permissions by menu; the ByRole variant below uses the deleteMenuRoles(Role)
	 * overload instead.
	 */
	public boolean deleteMenuRolePermissionsByMenu(Authorization authorization,Menu menu)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().deleteMenuRoles(menu);
	}

	public boolean deleteMenuRolePermissionsByRole(Authorization authorization,Role role)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().deleteMenuRoles(role);
	}

	/**
	 * Permission of a user on a menu, resolved entirely by the permissions manager from the two
	 * objects.
	 */
	public Permission getUserMenuPermission(Authorization authorization,User user, Menu menu)
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getUserMenu(user,menu);
	}

	/**
	 * Collection form of getUserMenuPermission, covering every menu the manager returns for this
	 * user.
	 */
	public Permissions getUserMenuPermissions(Authorization authorization,User user)
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getUserMenus(user);
	}

	/**
	 * Reads one named property of an office as a String.
	 */
	public String getOfficeProperty(Authorization authorization,Office office, String name)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPropertiesManager().getOfficeProperty(office,name);
	}

	/**
	 * Returns every office property as a java.util.Properties from the properties manager.
	 */
	public Properties getOfficeProperties(Authorization authorization,Office office)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPropertiesManager().getOfficeProperties(office);
	}

	/**
	 * Sets a single named property; setOfficeProperties takes a nameLike pattern instead of an
	 * exact name.
	 */
	public void setOfficeProperty(Authorization authorization,Office office, String name, String value)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getPropertiesManager().setOfficeProperty(office,name,value);
	}

	/**
	 * nameLike is forwarded untouched, so which names match is decided by the properties manager.
	 */
	public void setOfficeProperties(Authorization authorization,Office office, String nameLike, String value)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getPropertiesManager().setOfficeProperties(office,nameLike,value);
	}

	/**
	 * Removes the office's properties in one call, with no return value.
	 */
	public void deleteOfficeProperties(Authorization authorization,Office office)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getPropertiesManager().deleteOfficeProperties(office);
	}

	/**
	 * User counterpart of getOfficeProperty.
	 */
	public String getUserProperty(Authorization authorization,User user, String name)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPropertiesManager().getUserProperty(user,name);
	}

	/**
	 * User counterpart of getOfficeProperties.
	 */
	public Properties getUserProperties(Authorization authorization,User user)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPropertiesManager().getUserProperties(user);
	}

	/**
	 * Sets one exact-named user property.
	 */
	public void setUserProperty(Authorization authorization,User user, String name, String value)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getPropertiesManager().setUserProperty(user,name,value);
	}
	
	/**
	 * nameLike is forwarded as given, so matching rules live in the properties manager.
	 */
	public void setUserProperties(Authorization authorization,User user, String nameLike, String value)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getPropertiesManager().setUserProperties(user,nameLike,value);
	}
	
	/**
	 * Removes the user's properties, with no return value.
	 */
	public void deleteUserProperties(Authorization authorization,User user)
		throws UnauthorizedException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getPropertiesManager().deleteUserProperties(user);
	}

	/**
	 * Alert calls also declare SQLException, which the skeleton reports back to the client like
	 * the other service exceptions.
	 */
	public List getAlerts(Authorization authorization,User user) 
		throws UnauthorizedException,SQLException 
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getAlertManager().getAlerts(user);
	}
	
	/**
	 * Stores an int value under alertName for the user.
	 */
	public void setAlert(Authorization authorization,User user, String alertName, int value)
		throws UnauthorizedException,SQLException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getAlertManager().setAlert(user,alertName,value);
	}

	/**
	 * getDbAlerts and getDbAlertsByName reach two getDbAlerts overloads, with and without a name,
	 * and both return a DbResultSet.
	 */
	public DbResultSet getDbAlerts(Authorization authorization) 
		throws UnauthorizedException,SQLException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getAlertManager().getDbAlerts();
	}

	public DbResultSet getDbAlertsByName(Authorization authorization,String alertName)
		throws UnauthorizedException,SQLException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getAlertManager().getDbAlerts(alertName);
	}

	/**
	 * insertAlert and updateAlert take the same parameter list in the same order. They differ only
	 * in which alert-manager method receives it.
	 */
	public void insertAlert(Authorization authorization,String alertName, int orders, String existsText, String zeroText, String checkExp, String url, String target) 
		throws UnauthorizedException ,SQLException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getAlertManager().insertAlert(alertName,orders,existsText,zeroText,checkExp,url,target);
	}

	/**
	 * Same argument order as insertAlert; alertName is the key passed first.
	 */
	public void updateAlert(Authorization authorization,String alertName, int orders, String existsText, String zeroText, String checkExp, String url, String target) 
		throws UnauthorizedException ,SQLException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getAlertManager().updateAlert(alertName,orders,existsText,zeroText,checkExp,url,target);
	}

	/**
	 * Deletes an alert by name only.
	 */
	public void deleteAlert(Authorization authorization,String alertName) 
		throws UnauthorizedException,SQLException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getAlertManager().deleteAlert(alertName);
	}

	/**
	 * Returns the broadcast manager's list unchanged.
	 */
	public List getBroadcasts(Authorization authorization) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getBroadcastManager().getBroadcasts();
	}

	/**
	 * Looks up one broadcast by its string id.
	 */
	public Broadcast getBroadcast(Authorization authorization,String id)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getBroadcastManager().getBroadcast(id);
	}

	/**
	 * The User argument goes first to the manager, ahead of the broadcast fields; the remaining
	 * arguments keep the order shown.
	 */
	public void insertBroadcast(Authorization authorization,User user,String broadcaseType,String broadcaseTitle,String broadcaseText,String url,String target,boolean isTop,boolean isUsed) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getBroadcastManager().insertBroadcast(user,broadcaseType,broadcaseTitle,broadcaseText,url,target,isTop,isUsed);
	}

	/**
	 * Takes the existing Broadcast in place of the User that insertBroadcast takes, followed by
	 * the same field list.
	 */
	public void updateBroadcast(Authorization authorization,Broadcast broadcast,String broadcaseType,String broadcaseTitle,String broadcaseText,String url,String target,boolean isTop,boolean isUsed) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getBroadcastManager().updateBroadcast(broadcast,broadcaseType,broadcaseTitle,broadcaseText,url,target,isTop,isUsed);
	}

	/**
	 * Deletion by Broadcast object, with no return value.
	 */
	public void deleteBroadcast(Authorization authorization,Broadcast broadcast) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getBroadcastManager().deleteBroadcast(broadcast);
	}

	/**
	 * Returns the layout manager's list unchanged.
	 */
	public List getLayouts(Authorization authorization)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getLayoutManager().getLayouts();
	}

	/**
	 * Looks up one layout by its string id.
	 */
	public Layout getLayout(Authorization authorization,String id)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getLayoutManager().getLayout(id);
	}

	/**
	 * Position and span are ints (startRow, startCol, rowSpan, colSpan), while width and height
	 * are strings; all eleven values go to the manager in this order.
	 */
	public void insertLayout(Authorization authorization,String titleName,int startRow,int startCol,int rowSpan,int colSpan,String width,String height,String borderType,String className,boolean isUsed,String setUrl)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getLayoutManager().insertLayout(titleName,startRow,startCol,rowSpan,colSpan,width,height,borderType,className,isUsed,setUrl);
	}

	/**
	 * Same eleven values as insertLayout, preceded by the Layout being changed.
	 */
	public void updateLayout(Authorization authorization,Layout layout,String titleName,int startRow,int startCol,int rowSpan,int colSpan,String width,String height,String borderType,String className,boolean isUsed,String setUrl)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getLayoutManager().updateLayout(layout,titleName,startRow,startCol,rowSpan,colSpan,width,height,borderType,className,isUsed,setUrl);
	}

	/**
	 * Deletion by Layout object, with no return value.
	 */
	public void deleteLayout(Authorization authorization,Layout layout)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getLayoutManager().deleteLayout(layout);
	}

	/**
	 * Returns the created Message. Sending is a separate call: sendMessage takes a Message such as
	 * this one together with a User.
	 */
	public Message createMessage(Authorization authorization,MessageModual modual, User fromUser, User toUser,String subject,String action,String text)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMessageManager().createMessage(modual,fromUser,toUser,subject,action,text);
	}

	/**
	 * The lookup is scoped by user as well as messageId; MessageNotFoundException comes from the
	 * message manager.
	 */
	public Message getMessage(Authorization authorization,User user, String messageId) 
		throws MessageNotFoundException,UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMessageManager().getMessage(user,messageId);
	}

	/**
	 * Deletion is scoped to the given user as well as the message.
	 */
	public void deleteMessage(Authorization authorization,User user, Message message) 
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getMessageManager().deleteMessage(user,message);
	}

	/**
	 * Acts on the user's recycled messages as the message manager defines them; nothing is
	 * returned.
	 */
	public void deleteRecycledMessages(Authorization authorization,User user)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getMessageManager().deleteRecycledMessages(user);
	}

	/**
	 * Takes the Message object, for example one from createMessage, and the user; the message
	 * manager carries out the send.
	 */
	public void sendMessage(Authorization authorization,User user,Message message)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getMessageManager().sendMessage(user,message);
	}

	/**
	 * Counts messages matching box, modual and read for the user; getMessages uses the same
	 * filters without read.
	 */
	public int getMessageCount(Authorization authorization,User user, MessageBox box, MessageModual modual, MessageRead read)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMessageManager().getMessageCount(user,box,modual,read);
	}

	/**
	 * Returns the list for one box and modual; unlike getMessageCount it takes no MessageRead
	 * filter.
	 */
	public List getMessages(Authorization authorization,User user,MessageBox box,MessageModual modual)
		throws UnauthorizedException
	{
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMessageManager().getMessages(user,box,modual);
	}

}
