/*
 * Wraps a Menu and forwards every call, the getters and the set method alike, to the wrapped menu
 * with the same arguments, returning its results unchanged. The class keeps no state other than
 * the wrapped menu, so each call reads current values from the delegate.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;

/**
 * 本地主菜单定义.
 * 
 */
public class LocalMenuProxy implements Menu {

    /**
     * Fixed serialization version for this class; changing it breaks reading forms serialized
     * earlier.
     */
    private static final long serialVersionUID = 4900284057005856672L;

    /**
     * Wrapped menu that answers every call; this proxy caches no value.
     */
    private Menu menu;

    /** 本地主菜单定义 */
    public LocalMenuProxy(Menu menu, Authorization authorization) {
        // Only the menu is stored; the authorization argument is not kept.
        this.menu = menu;
    }

    /** 返回主菜单ID */
    public String getMenuId() throws UnauthorizedException {
        return this.menu.getMenuId();
    }

    /** 返回主菜单父节点ID */
    public String getParentMenuId() throws UnauthorizedException {
        return this.menu.getParentMenuId();
    }

    /** 返回主菜单父节点 */
    public Menu getParentMenu() throws UnauthorizedException {
        // The parent is returned as the delegate gives it, so it is not wrapped in another
        // LocalMenuProxy.
        return this.menu.getParentMenu();
    }

    /** 返回菜单结构级别 */
    public int getLevel() throws UnauthorizedException {
        // The level is computed by the wrapped menu; this class does not derive it from the parent
        // chain.
        return this.menu.getLevel();
    }

    /** 返回主菜单名称 */
    public String getMenuName() throws UnauthorizedException {
        return this.menu.getMenuName();
    }

    /** 返回菜单相对顺序 */
    public String getMenuNum() throws UnauthorizedException {
        return this.menu.getMenuNum();
    }

    /** 返回运行类型 */
    public String getOperatorType() throws UnauthorizedException {
        return this.menu.getOperatorType();
    }

    /** 返回运行链接 */
    public String getOperatorLink() throws UnauthorizedException {
        return this.menu.getOperatorLink();
    }

    /** 返回其它选项 */
    public String getOtherProp() throws UnauthorizedException {
        return this.menu.getOtherProp();
    }

    /** 返回需要权限 */
    public Permission getPermission() throws UnauthorizedException {
        return this.menu.getPermission();
    }

    /** 设置菜单参数 */
    public void set(String parentMenuId, String menuName, String menuNum,
            String operatorType, String operatorLink, String otherProp,
            Permission permission) throws UnauthorizedException {
        // Changes go straight to the wrapped menu; no authorization check is made here, unlike the
        // write methods of LocalMenuManagerProxy.
        this.menu.set(parentMenuId, menuName, menuNum, operatorType,
                operatorLink, otherProp, permission);
    }

    /** 获得本节点下的直接子节点列表 */
    public List getSubMenus() throws UnauthorizedException {
        // Child menus come back exactly as the delegate builds them, so they are not wrapped here.
        return this.menu.getSubMenus();
    }

}
