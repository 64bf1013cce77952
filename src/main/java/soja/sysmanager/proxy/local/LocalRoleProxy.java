/*
 * Wraps a Role so that its four getters pass straight through, while set, the only mutator, runs
 * only when the operator's permission passes hasAdvanced(SYSTEM_RIGHTS) and the operator's office
 * has no parent. An OfficeNotFoundException from that office lookup is logged at WARNING and
 * rethrown as UnauthorizedException.
 */
package soja.sysmanager.proxy.local;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Role;

/**
 * 本地权限控制用的Role类受限代理
 */
public class LocalRoleProxy implements Role
{
    private static final long serialVersionUID = -264626018811930729L;
    private Role role;
    private Authorization authorization;

    public LocalRoleProxy(Role role, Authorization authorization)
    {
        this.role = role;
        this.authorization = authorization;
    }
    
    public String getRoleId() throws UnauthorizedException
    {
        return this.role.getRoleId();
    }
    
    public String getRoleName() throws UnauthorizedException
    {
        return this.role.getRoleName();
    }
    
    public String getRoleNote() throws UnauthorizedException
    {
        return this.role.getRoleNote();
    }   
    
    public String getOrderId() throws UnauthorizedException
    {
        return this.role.getOrderId();
    }
    
    public void set(String roleName, String roleNote, String orderId) throws UnauthorizedException
    {
        try {
            // Requires a non-null authorization with a user: it is dereferenced directly, with no
            // AuthCheck step before it as in the role manager proxy.
            if (this.authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)
            && authorization.getUser().getOffice().getOfficeParent() == null) {
                // The new values reach the wrapped role only after both conditions pass; on any
                // failure the role is left untouched.
                this.role.set(roleName, roleNote, orderId);
            } else throw new UnauthorizedException("只有顶级单位的系统管理员才能管理菜单的信息");
        } catch(OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }
        return;
    }
}
