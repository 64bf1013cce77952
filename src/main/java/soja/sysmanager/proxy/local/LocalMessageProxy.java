/*
 * Wraps a Message and forwards each getter and the set method to the wrapped message, returning
 * its results unchanged. The wrapped message is the only state, so each call reads the delegate's
 * current values.
 */
package soja.sysmanager.proxy.local;

import java.sql.Date;

import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageRead;
import soja.sysmanager.User;

/**
 * 内部消息.
 * @see soja.sysmanager.Message.java
 * 
 */
public class LocalMessageProxy implements Message {

    /**
     * Fixed serialization version for this class; changing it breaks reading forms serialized
     * earlier.
     */
    private static final long serialVersionUID = -5521307720051980755L;

    /**
     * Wrapped message supplying every value; none are copied into this proxy.
     */
    private Message message;

    /** 内部消息 */
    public LocalMessageProxy(Message message, Authorization authorization) {
        // Only the message is stored; the authorization argument is not kept.
        this.message = message;
    }

    /** 取得消息ID */
    public String getMessageId() {
        return this.message.getMessageId();
    }

    /** 取得拥有者ID */
    public String getUserId() {
        return this.message.getUserId();
    }

    /** 根据ID得到消息所属系统 */
    public String getSystemId() {
        return this.message.getSystemId();
    }

    /** 根据ID得到消息所属系统名称 */
    public String getSystemName() {
        return this.message.getSystemName();
    }

    /** 取得消息模块 */
    public MessageModual getModual() {
        return this.message.getModual();
    }

    /** 取得发件人ID */
    public String getFromUserId() {
        return this.message.getFromUserId();
    }

    /** 根据ID得到发件人姓名 */
    public String getFromUserName() {
        return this.message.getFromUserName();
    }

    /** 取得收件人ID */
    public String getToUserId() {
        return this.message.getToUserId();
    }

    /** 根据ID得到收件人姓名 */
    public String getToUserName() {
        return this.message.getToUserName();
    }

    /** 取得消息建立时间 */
    public Date getBuildDate() {
        // Returns java.sql.Date, as imported, so the value carries a date but no time of day.
        return this.message.getBuildDate();
    }

    /** 取得消息所处箱子 */
    public MessageBox getBox() {
        // Box and read flag come straight from the delegate, so they reflect whatever the manager
        // last stored.
        return this.message.getBox();
    }

    /** 取得已读信息标识 */
    public MessageRead getRead() {
        return this.message.getRead();
    }

    /** 取得主题 */
    public String getSubject() {
        return this.message.getSubject();
    }

    /** 取得消息链接 */
    public String getAction() {
        return this.message.getAction();
    }

    /** 取得正文 */
    public String getText() {
        return this.message.getText();
    }

    /** 设置消息 */
    public boolean set(MessageModual modual, User toUser, String subject,
            String action, String text) throws UnauthorizedException {
        // The boolean result is the delegate's; set runs no user check here, so ownership is
        // enforced only where LocalMessageManagerProxy checks it.
        return this.message.set(modual, toUser, subject, action, text);
    }

}
