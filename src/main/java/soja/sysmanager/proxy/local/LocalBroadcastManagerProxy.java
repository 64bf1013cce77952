/*
 * Wraps a BroadcastManager and enforces ownership on writes. Reads of the broadcast list or of one
 * broadcast pass straight through. Insert, update and delete first run AuthCheck.checkNotNull,
 * then compare the logged-in user from the Authorization with the broadcast's owner. Insert
 * compares against its user argument and update against the user stored on the existing broadcast.
 * Delete also lets holders of SYSTEM_RIGHTS through. A failed test throws UnauthorizedException
 * before the delegate is called.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Broadcast;
import soja.sysmanager.BroadcastManager;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 广播消息管理器代理.
 * @see soja.sysmanager.BroadcastManager.java
 * 
 */
public class LocalBroadcastManagerProxy implements BroadcastManager {

    /**
     * Manager that stores and returns broadcasts; it is reached only after this proxy's checks
     * pass.
     */
    private BroadcastManager broadcastManager;
    /**
     * Source of the logged-in user, compared with broadcast owners by each write method.
     */
    private Authorization authorization;

    /** 传递广播消息管理器 */
    public LocalBroadcastManagerProxy(BroadcastManager broadcastManager,
            Authorization authorization) {
        this.broadcastManager = broadcastManager;
        this.authorization = authorization;
    }

    /** 取得广播信息 */
    public List getBroadcasts() throws UnauthorizedException {
        // No authorization check here, so any holder of this proxy can list broadcasts.
        return this.broadcastManager.getBroadcasts();
    }

    /** 取得广播内容 */
    public Broadcast getBroadcast(String id) throws UnauthorizedException {
        return this.broadcastManager.getBroadcast(id);
    }

    /** 插入广播内容 */
    public void insertBroadcast(User user, String broadcaseType,
            String broadcaseTitle, String broadcaseText, String url,
            String target, boolean isTop, boolean isUsed)
            throws UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // 只能建立本人的广播消息
        if (!this.authorization.getUser().equals(user)) {
            // For example, a logged-in user A passing user B as the author is rejected here, so a
            // broadcast can only be created in one's own name.
            throw new UnauthorizedException("只能建立本人的广播消息");
        }

        this.broadcastManager.insertBroadcast(user, broadcaseType,
                broadcaseTitle, broadcaseText, url, target, isTop, isUsed);
    }

    /** 更新广播内容 */
    public void updateBroadcast(Broadcast broadcast, String broadcaseType,
            String broadcaseTitle, String broadcaseText, String url,
            String target, boolean isTop, boolean isUsed)
            throws UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);
        // The owner comes from the broadcast being changed; this method has no user argument to
        // compare instead.
        User user = broadcast.getUser();

        // 只能更新本人的广播消息
        if (!this.authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的广播消息");
        }

        // The new values replace the stored ones only after the ownership test above passes.
        this.broadcastManager.updateBroadcast(broadcast, broadcaseType,
                broadcaseTitle, broadcaseText, url, target, isTop, isUsed);
    }

    /** 删除广播内容,只能由本人或系统管理员删除 */
    public void deleteBroadcast(Broadcast broadcast)
            throws UnauthorizedException {
        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // 检查登陆用户,只能管理本用户或管理员帐号
        if (!this.authorization.getUser().getPermission().getAdvanced()
                .hasAdvanced(Permission.SYSTEM_RIGHTS)
                && !this.authorization.getUser().equals(broadcast.getUser())) {
            // Reached only when both tests fail. For example, an ordinary user deleting another
            // user's broadcast is rejected, while a system administrator passes the first test and
            // the owner passes the second. Rights are read here through getAdvanced().hasAdvanced.
            throw new UnauthorizedException("只能系统管理员或者本人才能删除广播消息");
        }

        this.broadcastManager.deleteBroadcast(broadcast);
    }
}
