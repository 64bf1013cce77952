/*
 * Wraps a RoleManager so that only a caller whose authorization user has SYSTEM_RIGHTS and sits in
 * an office with no parent office can create or delete roles. Lookups are delegated without a
 * check. getRole hands back a LocalRoleProxy carrying the same authorization, so later edits made
 * through that role are checked there. getRoles always answers for the authorized user.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleManager;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

public class LocalRoleManagerProxy implements RoleManager
{
    /**
     * Underlying manager that does the real work once a check passes; every method here delegates
     * to it.
     */
    private RoleManager roleManager;
    private Authorization authorization;
    
    
    /**
     * LocalRoleManagerProxy构造器.
     * 
     * @param roleManager RoleManager实例
     */
    public LocalRoleManagerProxy(RoleManager roleManager, Authorization authorization)
    {
        this.roleManager = roleManager;
        this.authorization = authorization;
    }   
    
    /**
     * 根据roleId得到相应的Role实例, 返回受限代理LocalRoleProxy, 修改角色时检查权限
     */
    public Role getRole(String roleId) throws RoleNotFoundException, UnauthorizedException
    {
        // The lookup itself has no permission check, and a RoleNotFoundException from the wrapped
        // manager propagates unchanged.
        return new LocalRoleProxy(this.roleManager.getRole(roleId), authorization);
    }
    
    /**
     * 创建一个角色实例。该实例为操作实例，所有的角色信息修改均应该通过该实例进行。
     */     
    public Role createRole(String roleId, String roleName, String roleNote, String orderId) throws RoleAlreadyExistsException, UnauthorizedException
    {
        try {
            AuthCheck.checkNotNull(authorization);
            // Both conditions must hold: a user with SYSTEM_RIGHTS in a child office is refused,
            // and so is a user in a top-level office without it.
            if (authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)
                && authorization.getUser().getOffice().getOfficeParent() == null) {
                return this.roleManager.createRole(roleId, roleName, roleNote, orderId);
            } else throw new UnauthorizedException("只有顶级单位的系统管理员才能管理角色的信息");            
        } catch(OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
    }
    
    /**
     * 删除一个特定的Role.
     */   
    public boolean deleteRole(String roleId) throws RoleNotFoundException, UnauthorizedException
    {
        try {
            AuthCheck.checkNotNull(authorization);
            // Same gate as createRole; the two checks must stay in step so that anyone able to
            // create roles can also delete them.
            if (authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)
                && authorization.getUser().getOffice().getOfficeParent() == null) {
                return this.roleManager.deleteRole(roleId);
            } else throw new UnauthorizedException("只有顶级单位的系统管理员才能管理角色的信息");
        } catch(OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
    }
    
    /**
     * 得到特定用户的角色集合。
     * @param user 特定用户
     */
    public List getRoles(User user) throws UnauthorizedException
    {
        AuthCheck.checkNotNull(authorization);
        // The caller-supplied user is overwritten, so the result is the role list of the
        // authorization's user whatever argument is passed.
        user = authorization.getUser();
        return this.roleManager.getRoles(user);
    }  
}
