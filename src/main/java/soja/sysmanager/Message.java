package soja.sysmanager;

import java.io.Serializable;
import java.sql.Date;

import soja.base.UnauthorizedException;

/**
 * 消息对象。
 */
public interface Message extends Serializable {

    /**
     * 获得消息标识。该标识是唯一的，但隶属于某个系统用户时，则变得唯一了。
     * @return 消息标识。
     */
    public String getMessageId();

    /**
     * 所属用户代码。当消息发给用户时，为该用户代码，否则为空。
     */
    public String getUserId();

    /**
     * 所属系统代码。当消息发给某个系统（例如：待办事宜）时，为该系统代码，否则为空。
     */
    public String getSystemId();

    /**
     * 所属系统名称。当消息发给某个系统（例如：待办事宜）时，为该系统名称，否则为空。
     */
    public String getSystemName();

    /**
     * 消息模块。
     */
    public MessageModual getModual();

    /**
     * 发送者代码。
     */
    public String getFromUserId();

    /**
     * 发送者名称。
     */
    public String getFromUserName();

    /**
     * 接收者代码。
     */
    public String getToUserId();

    /**
     * 接收者名称。
     */
    public String getToUserName();

    /**
     * 消息被放入信箱的日期。
     */
    public Date getBuildDate();

    /**
     * 消息所处的信箱。
     */
    public MessageBox getBox();

    /**
     * 消息是否被阅读。
     */
    public MessageRead getRead();

    /**
     * 消息主题。
     */
    public String getSubject();

    /**
     * 消息操作。针对某资源的特定判别操作。如果要忽略该动作属性，可将该属性设为空值。
     * 如：
     * "update",
     * "delete"等，表示可以在该数据资源上运行update,delete动作。
     */
    public String getAction();

    /**
     * 消息正文。
     */
    public String getText();

    /**
     * 设置消息。该方法可以让你对接收到的消息进行转发、回复等操作。
     * 系统将自动记录操作的历史，并可以提供查询功能。
     * 当系统成功设置完毕后，该消息的Void属性将变为真。
     * @param msgModual 新消息模块属性。
     * @param user 消息的接收者。
     * @param subject 新消息主题。
     * @param action 新消息操作。
     * @param text 新消息正文。
     */
    public boolean set(MessageModual msgModual, User user,
                       String subject, String action, String text)
                       throws UnauthorizedException;

}
