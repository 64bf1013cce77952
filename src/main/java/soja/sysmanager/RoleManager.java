package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 角色管理接口。
 */
public interface RoleManager extends java.io.Serializable {

    /**
     * 根据角色Id取得角色。
     */
    public Role getRole(String roleId) throws RoleNotFoundException, UnauthorizedException;

    /**
     * 建立角色。
     */
    public Role createRole(String roleId, String roleName, String roleNote, String orderId)
            throws RoleAlreadyExistsException, UnauthorizedException;

    /**
     * 删除角色。
     */
    public boolean deleteRole(String roleId) throws RoleNotFoundException, UnauthorizedException;

    /**
     * 取得用户拥有的角色(Role)列表。
     */
    public List getRoles(User user) throws UnauthorizedException;
}
