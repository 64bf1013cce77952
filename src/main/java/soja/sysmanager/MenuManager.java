package soja.sysmanager;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 菜单管理器，缺省保存菜单树的所有节点对象，并根据用户的角色过滤。
 * 这些对象缺省在第一次需要时加载。
 */
public interface MenuManager extends java.io.Serializable {

    /**
     * 通过角色获得用户的菜单对象。
     * @param role 角色。
     * @return 用户的菜单对象。
     * @throws UnauthorizedException 如果当前用户下没有"菜单"资源的读取权限，
     * 则抛出该异常。
     */
    public List getMenus(Role role) throws UnauthorizedException;

    /**
     * 取主菜单。
     * @return 主菜单。
     * @throws UnauthorizedException 如果当前用户下没有"菜单"资源的读取权限，
     * 则抛出该异常。
     * @throws MenuNotFoundException 主菜单对象无法找到时，抛出该例外。
     */
    public Menu getMainMenu() throws UnauthorizedException, MenuNotFoundException;

    /**
     * 通过菜单代码获得指定的菜单对象。
     * @param menuId 菜单代码。
     * @return 指定的菜单对象。
     * @throws UnauthorizedException 如果当前用户下没有"菜单"资源的读取权限，
     * 则抛出该异常。
     * @throws MenuNotFoundException 菜单对象无法找到时，抛出该例外。
     */
    public Menu getMenu(String menuId) throws UnauthorizedException, MenuNotFoundException;

    /**
     * 通过菜单参数创建菜单对象，但并不将该对象插入管理器管理的树结构中。
     * @param menuId 菜单代码。
     * @param parentMenuId 父节点在树中的代码。
     * @param menuName 节点名称。
     * @param menuNum 编号。
     * @param operatorType 操作类型。如：
     * 菜单(MENU)，源自URL (URL)，系统页面(SYSTEM)，
     * CGI连接(CGI),Servlet(SERVLET),或空。
     * @param operatorLink 操作链接。
     * @param otherProp 其它属性。第一位（“1”：授权安全管理（默认的安全机制）；“0”：系统无关安全）
     * 以及资源的类别：
     * （“F”-表示功能，默认操作；“D”-表示数据，数据库操作；“B”-表示业务，多层需要；）。
     * @param permission 菜单的默认权限设置。
     * @throws UnauthorizedException 如果当前用户下没有"菜单"资源的修改权限，
     * 则抛出该异常。
     */
    public Menu createMenu(String menuId, String parentMenuId, String menuName, String menuNum,
                           String operatorType, String operatorLink,
                           String otherProp, Permission permission) throws UnauthorizedException;

    /**
     * 在管理器管理的树结构中删除一个菜单节点。
     * @param menu 需要删除的菜单节点。
     * @return 是否成功删除菜单节点。
     * @throws UnauthorizedException 如果当前用户下没有"菜单"资源的修改权限，
     * 则抛出该异常。
     */
    public boolean deleteMenu(Menu menu) throws UnauthorizedException;

    /**
     * 取具有指定菜单权限的角色。
     * @param menuId 菜单代码。
     * @return 具有指定菜单权限的角色代码列表。
     * @throws UnauthorizedException 如果当前用户下没有"菜单"资源的读取权限，
     * 则抛出该异常。
     */
    public List getRoles(String menuId) throws UnauthorizedException;

    /**
     * 设置指定菜单权限的角色。该方法在设置前，会根据该菜单的默认权限设置重置
     * 其它所有角色的该菜单的默认权限。
     * @param menu 菜单对象。
     * @param roleIds 角色代码列表。
     * @return 设置是否成功。
     * @throws UnauthorizedException 如果当前用户下没有"菜单"资源的读取或修改权限，
     * 则抛出该异常。
     */
    public boolean setRoles(Menu menu, String[] roleIds) throws UnauthorizedException;

    /**
     * 取指定节点的子节点。
     * @param menu 菜单对象。
     * @return 指定节点的子节点列表。
     * @throws UnauthorizedException 如果当前用户下没有"菜单"资源的读取权限，
     * 则抛出该异常。
     */
    public List getSubMenus(Menu menu) throws UnauthorizedException;

}
