/*
 * Wraps a MenuManager. Queries for menus, submenus and menu roles pass straight through. Creating
 * a menu, deleting a menu and assigning roles to a menu are allowed only for a user with
 * SYSTEM_RIGHTS whose office has no parent office. Each of these three writes runs the same gate:
 * AuthCheck.checkNotNull, then the rights test, then the office lookup. An OfficeNotFoundException
 * during the gate is logged at WARNING level and rethrown as UnauthorizedException with a generic
 * message. Results from the delegate, including the created Menu and the boolean outcomes, are
 * returned unchanged.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.util.AuthCheck;

/**
 * 菜单管理器代理
 */
public class LocalMenuManagerProxy implements MenuManager {

    /**
     * Manager that holds the menu tree and role mappings; it is called after any checks.
     */
    private MenuManager menuManager;
    /**
     * Source of the logged-in user for the administrator and top-level office test.
     */
    private Authorization authorization;

    public LocalMenuManagerProxy(MenuManager menuManager,
            Authorization authorization) {
        this.menuManager = menuManager;
        this.authorization = authorization;
    }

    // 取得特定角色的所有菜单
    public List getMenus(Role role) throws UnauthorizedException {
        // Unguarded read; the menus for the given role come from the delegate with no check.
        return this.menuManager.getMenus(role);
    }

    // 按ID查找有的菜单
    public Menu getMenu(String menuId) throws UnauthorizedException,
            MenuNotFoundException {
        // Any MenuNotFoundException from the delegate passes through to the caller unchanged.
        return this.menuManager.getMenu(menuId);
    }

    // 取得主菜单
    public Menu getMainMenu() throws UnauthorizedException,
            MenuNotFoundException {
        return this.menuManager.getMainMenu();
    }

    // 创建菜单
    public Menu createMenu(String menuId, String parentMenuId, String menuName,
            String menuNum, String operatorType, String operatorLink,
            String otherProp, Permission permission)
            throws UnauthorizedException {
        // With ||, a user without SYSTEM_RIGHTS fails at once and the office is never looked up;
        // only an administrator's office lookup can throw OfficeNotFoundException.
        try {
            // 检验是否通过授权
            AuthCheck.checkNotNull(this.authorization);

            // 仅系统管理员的顶级单位管理员才能管理菜单信息
            if (!this.authorization.getUser().getPermission().hasAdvanced(
                    Permission.SYSTEM_RIGHTS)
                    || this.authorization.getUser().getOffice()
                            .getOfficeParent() != null) {
                // For example, an administrator belonging to a child office still fails here
                // because getOfficeParent is not null.
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
            }
        } catch (OfficeNotFoundException e) {
            // The lookup failure is logged and replaced, so callers see only
            // UnauthorizedException.
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }

        // The Menu built by the delegate is returned as is, not wrapped in LocalMenuProxy.
        return this.menuManager.createMenu(menuId, parentMenuId, menuName,
                menuNum, operatorType, operatorLink, otherProp, permission);
    }

    // 删除菜单
    public boolean deleteMenu(Menu menu) throws UnauthorizedException {
        try {
            // 检验是否通过授权
            AuthCheck.checkNotNull(this.authorization);

            // 仅系统管理员的顶级单位管理员才能管理菜单信息
            if (!this.authorization.getUser().getPermission().hasAdvanced(
                    Permission.SYSTEM_RIGHTS)
                    || this.authorization.getUser().getOffice()
                            .getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }

        // The boolean result is the delegate's; this proxy adds no meaning to true or false.
        return this.menuManager.deleteMenu(menu);
    }

    // 取得某一点菜单所对应的所有角色
    public List getRoles(String menuId) throws UnauthorizedException {
        // Unguarded read of the roles linked to a menu id.
        return this.menuManager.getRoles(menuId);
    }

    // 设置某一点菜单所对应的所有角色
    public boolean setRoles(Menu menu, String[] roleIds)
            throws UnauthorizedException {

        // Changing which roles see a menu uses the same gate as creating or deleting menus.
        try {
            // 检验是否通过授权
            AuthCheck.checkNotNull(this.authorization);

            // 仅系统管理员的顶级单位管理员才能管理菜单信息
            if (!this.authorization.getUser().getPermission().hasAdvanced(
                    Permission.SYSTEM_RIGHTS)
                    || this.authorization.getUser().getOffice()
                            .getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }

        // The roleIds array goes to the delegate as given; empty arrays and duplicates are not
        // filtered here.
        return this.menuManager.setRoles(menu, roleIds);
    }

    public List getSubMenus(Menu menu) throws UnauthorizedException {
        // Unguarded read of the direct children of a menu.
        return this.menuManager.getSubMenus(menu);
    }

}
