/*
 * Wraps a MessageManager so that every operation works only on the logged-in user's own messages.
 * Each method first runs AuthCheck.checkNotNull on the stored Authorization, then compares the
 * user from it with the user the call names. That user is the sender when creating a message and
 * the owner in every other operation. A mismatch throws UnauthorizedException before the delegate
 * is called. getMessage additionally wraps the message it returns in a LocalMessageProxy built
 * with the same Authorization.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageManager;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 内部消息控制管理器代理.
 * @see soja.sysmanager.MessageManager.java
 * 
 */
public class LocalMessageManagerProxy implements MessageManager {

    /**
     * Manager that stores and moves messages; reached only after the ownership test passes.
     */
    private MessageManager messageManager;
    /**
     * Holds the logged-in user against which every user argument is compared.
     */
    private Authorization authorization;

    /** 考虑内部消息权限 */
    public LocalMessageManagerProxy(MessageManager messageManager,
            Authorization authorization) {
        this.messageManager = messageManager;
        this.authorization = authorization;
    }

    /** 创建新的消息 */
    public Message createMessage(MessageModual modual, User fromUser,
            User toUser, String subject, String action, String text)
            throws UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // 发件人必须是登陆用户本人
        if (!this.authorization.getUser().equals(fromUser)) {
            // Only the sender is compared; the recipient toUser may be any user, so a user can
            // write to others but not in another's name.
            throw new UnauthorizedException("只能访问本人的消息");
        }

        return this.messageManager.createMessage(modual, fromUser, toUser,
                subject, action, text);
    }

    /** 取得消息卡 */
    public Message getMessage(User user, String messageId)
            throws MessageNotFoundException, UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // 检查登陆用户,只能访问本人的消息
        if (!this.authorization.getUser().equals(user)) {
            // For example, user A asking for a message with user B as owner is rejected before any
            // lookup, so no MessageNotFoundException arises for it.
            throw new UnauthorizedException("只能访问本人的消息");
        }

        // Any MessageNotFoundException from the delegate passes straight to the caller.
        Message message = this.messageManager.getMessage(user, messageId);
        // The result is wrapped so callers hold a LocalMessageProxy instead of the delegate's
        // object.
        return new LocalMessageProxy(message, this.authorization);
    }

    /** 删除消息 */
    public void deleteMessage(User user, Message message)
            throws UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // 检查登陆用户,只能访问本人的消息
        if (!this.authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }

        // Only the user argument is tested; the message is passed through as given.
        this.messageManager.deleteMessage(user, message);
    }

    /** 删除回收站的消息 */
    public void deleteRecycledMessages(User user) throws UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // 检查登陆用户,只能访问本人的消息
        if (!this.authorization.getUser().equals(user)) {
            // Emptying the recycle bin is limited to one's own box by this comparison.
            throw new UnauthorizedException("只能访问本人的消息");
        }

        // 删除回收站
        this.messageManager.deleteRecycledMessages(user);

    }

    /** 发送消息 */
    public void sendMessage(User user, Message message)
            throws UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);
        // 检查登陆用户,只能访问本人的消息
        if (!this.authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }

        // Sending is limited to the logged-in user's own messages by the comparison above.
        this.messageManager.sendMessage(user, message);
    }

    /** 取得消息卡数量 */
    public int getMessageCount(User user, MessageBox box,
            MessageModual modual, MessageRead read)
            throws UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // 只能访问本人的消息
        if (!this.authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }

        // The count filters by box, module and read state; this proxy passes all three unchanged.
        return this.messageManager.getMessageCount(user, box, modual, read);
    }

    /** 取得消息卡列表 */
    public List getMessages(User user, MessageBox box, MessageModual modual)
            throws UnauthorizedException {

        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // 只能访问本人的消息
        if (!this.authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }

        // The list is returned as the delegate builds it; unlike getMessage, its elements are not
        // wrapped.
        return this.messageManager.getMessages(user, box, modual);
    }
}
