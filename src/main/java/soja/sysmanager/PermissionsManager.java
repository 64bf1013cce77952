package soja.sysmanager;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;

/**
 * 管理权限控制信息设置的接口。该接口提供了概念性的用户角色、菜单角色、
 * 用户菜单的管理设置，并添加于权限缓存表中。
 */
public interface PermissionsManager extends java.io.Serializable {

    /**
     * 取某角色的用户对象。
     * @param user 用户对象。
     * @param role 角色对象。
     * @return 用户具有的角色权限。
     */
    public Permission getUserRole(User user, Role role);

    /**
     * 缺省从数据库中取用户角色权限。
     * @param user 用户对象。
     * @return 所有用户的角色对象。
     */
    public Permissions getUserRoles(User user);

    /**
     * 设置某角色的用户对象。设置该权限只是设置用户具有角色的权限，并不覆盖用户其它
     * 角色的权限。设置后，该权限自动被加入缓存中。
     * @param user 用户对象或代码。
     * @param role 角色对象或代码。
     * @param permission 角色权限。
     * @return 设置是否成功。
     */
    public boolean setUserRole(User user, Role role, Permission permission)
                               throws UnauthorizedException;

    /**
     * 根据用户和角色设置用户的所有角色权限。
     * 该方法将清除用户原来的所有权限，而重新设置用户权限。
     * 该权限设置自动被加入缓存中。
     * @param user 用户对象。
     * @param permissions 用户新角色权限。
     * @return 设置是否成功。
     */
    public boolean setUserRoles(User user, Permissions permissions)
                                throws UnauthorizedException;

    /**
     * 删除用户的某一种角色。
     * @param user 用户信息。
     * @param role 角色信息。
     * @return 操作是否成功。
     */
    public boolean deleteUserRole(User user, Role role) throws UnauthorizedException;

    /**
     * 删除所有用户的某一种角色。
     * @param role 角色信息。
     * @return 操作是否成功。
     */
    public boolean deleteUserRole(Role role) throws UnauthorizedException;

    /**
     * 取具有某菜单角色的用户对象。
     * @param menu 菜单对象。
     * @param role 角色对象。
    * @return 具有菜单角色的用户权限。
     */
    public Permission getMenuRole(Menu menu, Role role);

    /**
     * 取某菜单的角色列表。
     * @param menu 菜单对象。
     * @return 菜单角色对象集合。
     */
    public Permissions getMenuRoles(Menu menu);

    /**
     *取某角色下的菜单列表。
     * @param role 角色对象。
     * @return 菜单角色对象集合。
     */
    public Permissions getMenuRoles(Role role);

    /**
     * 设置菜单的角色对象。设置该权限只是设置指定角色具有菜单的权限，并不覆盖
     * 具备其它角色的权限。设置后，该权限自动被加入缓存中。
     * @param menu 菜单对象或代码。
     * @param role 角色对象或代码。
     * @param permission 菜单权限。
     * @return 设置是否成功。
     */
    public boolean setMenuRole(Menu menu, Role role, Permission permission)
                               throws UnauthorizedException;

    /**
     * 设置菜单所有角色对象。设置该权限将清除角色原来的所有权限，并设置成新的角色权限。
     * 设置后，该权限自动被加入缓存中。
     * @param menu 菜单对象或代码。
     * @param permissions 新的角色权限。
     * @return 设置是否成功。
     */
    public boolean setMenuRoles(Menu menu, Permissions permissions)
                               throws UnauthorizedException;

    /**
     * 删除菜单的所有角色。返回是否成功，如果该权限在缓存中找不到，则返回false。
     * @param menu 菜单对象或代码。
     */
    public boolean deleteMenuRoles(Menu menu) throws UnauthorizedException;

    /**
     * 删除拥有指定角色的所有菜单权限。返回是否成功，如果该权限在缓存中找不到，则返回false。
     * @param role 角色对象或代码。
     */
    public boolean deleteMenuRoles(Role role) throws UnauthorizedException;

    /**
     * 取具有某角色的用户对象。缺省从缓存中读取用户角色权限缓存项，如果缓存中找
     * 不到用户的角色权限，则该用户的权限为缺省值。
     * @param user 用户信息。
     * @param menu 菜单信息。
    * @return 具有菜单角色的用户权限。
     */
    public Permission getUserMenu(User user, Menu menu);

    /**
     * 取具有某角色的用户对象。缺省从缓存中读取用户角色权限缓存项，如果缓存中找
     * 不到用户的角色权限，则该用户的权限为缺省值。
     * @param user 用户对象或代码。
     */
    public Permissions getUserMenus(User user);

}
