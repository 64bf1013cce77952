package soja.sysmanager;

import java.io.Serializable;

import soja.base.UnauthorizedException;

/**
 * 用户角色接口。
 */
public interface Role extends Serializable {

    /**
     * 获取角色代码。该代码对于所有角色都是唯一的。
     * @return 该角色的代码。
     */
    public String getRoleId() throws UnauthorizedException;

    /**
     * 获取角色名称。
     * @return 该角色的名称。
     */
    public String getRoleName() throws UnauthorizedException;

    /**
     * 角色描述。
     * @return 该角色的描述。
     */
    public String getRoleNote() throws UnauthorizedException;

    /**
     * 角色排序字串。
     * @return 排序字符串。
     */
    public String getOrderId() throws UnauthorizedException;

    /**
     * 更新角色属性。
     * @param roleName 角色的新名称。
     * @param roleNote 角色的新描述。
     * @param orderId 新角色排序字串。
     * @throws UnauthorizedException 如果当前用户下没有"角色"资源的更新权限，
     * 则抛出该异常。
     */
    public void set(String roleName, String roleNote, String orderId)
                    throws UnauthorizedException;

}
