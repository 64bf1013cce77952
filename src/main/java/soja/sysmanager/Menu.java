package soja.sysmanager;

import java.io.Serializable;
import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 等同于树的节点对象，定义为了使getSubMenus()可以反回Menu对象。
 */
public interface Menu extends Serializable {

    /**
     * 获取该节点在树中的代码。系统将根据该代码将菜单按次序排列。
     * 该代码最好是不大于4位的数字。
     * @return 节点在树中的代码。
     */
    public String getMenuId() throws UnauthorizedException;

    /**
     * 节点在树中的层次。
     * @return 节点在树中的层次。
     */
    public int getLevel() throws UnauthorizedException;

    /**
     * 父节点在树中的代码。
     * @return 父节点在树中的代码。
     */
    public String getParentMenuId() throws UnauthorizedException;

    /**
     * 获取父节点。
     * @return 父节点在树中的代码，如果是顶级根节点，则返回null。
     */
    public Menu getParentMenu() throws UnauthorizedException;

    /**
     * 节点名称。
     * @return 节点名称。
     */
    public String getMenuName() throws UnauthorizedException;

    /**
     * 编号。
     * @return 编号。
     */
    public String getMenuNum() throws UnauthorizedException;

    /**
     * 操作类型。如：
     * 菜单(MENU)，源自URL (URL)，系统页面(SYSTEM)，
     * CGI连接(CGI),Servlet(SERVLET),或空。
     * @return 命令类型。
     */
    public String getOperatorType() throws UnauthorizedException;

    /**
     * 操作链接。
     * @return 操作链接。
     */
    public String getOperatorLink() throws UnauthorizedException;

    /**
     * 其它属性。第一位（“1”：授权安全管理（默认的安全机制）；“0”：系统无关安全）
     * 以及资源的类别：
     * （“F”-表示功能，默认操作；“D”-表示数据，数据库操作；“B”-表示业务，多层需要；）。
     * @return 其它属性。
     */
    public String getOtherProp() throws UnauthorizedException;

    /**
     * 菜单的默认权限设置。
     * @return 菜单的默认权限设置。
     */
    public Permission getPermission() throws UnauthorizedException;

    /**
     * 设置菜单项属性，不能破坏菜单的树构型。用户可以遍历获取子节点、获取父节点，
     * 但这些操作将无法破坏树的连贯性。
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
    public void set(String parentMenuId, String menuName, String menuNum,
                    String operatorType, String operatorLink,
                    String otherProp, Permission permission)
                    throws UnauthorizedException;

    /**
     * 取子节点列表。
     * @return 子节点列表。
     */
    public List getSubMenus() throws UnauthorizedException;

}
