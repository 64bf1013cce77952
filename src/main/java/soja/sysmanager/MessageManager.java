package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 消息管理器。
 */
public interface MessageManager extends java.io.Serializable {

    /**
     * 创建消息对象。
     * @param msgModual 消息模块属性。
     * @param fromUser 消息的发送者。
     * @param toUser 消息的接收者。
     * @param subject 新消息主题。
     * @param action 新消息操作。
     * @param text 新消息正文。
     */
    public Message createMessage(MessageModual msgModual, User fromUser, User toUser,
                                 String subject, String action, String text)
                                 throws UnauthorizedException;

    /**
     * 根据消息接收者获得消息对象。
     * @param toUser 消息接收者。
     * @param messageId 消息标识。
     * @return 消息对象。
     * @throws UnauthorizedException 如果当前用户下没有"消息"资源的读取权限，
     * 则抛出该异常。
     * @throws MessageNotFoundException 消息无法找时抛出该例外。
     */
    public Message getMessage(User toUser, String messageId)
                              throws MessageNotFoundException,
                              UnauthorizedException;


    /**
     * 从数据库中删除消息。
     * @param message 需要从数据库中删除的消息。
     * @throws UnauthorizedException 如果当前用户下没有"消息"资源的修改权限，
     * 则抛出该异常。
     */
    public void deleteMessage(User toUser, Message message) throws UnauthorizedException;

    /**
     * 从数据库中删除所有已经被标记为废已删除的信件。
     * @throws UnauthorizedException 如果当前用户下没有"消息"资源的修改权限，
     * 则抛出该异常。
     */
    public void deleteRecycledMessages(User toUser) throws UnauthorizedException;

    /**
     * 用户发送某条消息。系统将让收信人的待阅信件加1，并将发件人的已发信件数加1。
     * @param sendUser 发信用户。
     * @throws UnauthorizedException 对该消息没有修改的权限时将抛出该异常。
     */
     public void sendMessage(User sendUser, Message message) throws UnauthorizedException;

    /**
     * 取消息列表的大小。
     * @param messageBox 信箱类型，该属性用于定位哪一个信箱的数量，当messageBox为空
     * 时，表示所有信箱的消息数。
     * @param messageModual 信件模块属性。无论怎样请按模块查询，即使在特定的模块中，请选
     * 择显示所有消息。该参数在这里也只表示过滤，不表示要按模块查询。
     * @param messageRead 读阅标识，该属性用于定位某一种阅读的数量，当messageRead为空时，
     * 表示所有阅读类型的消息数。
     * @return 消息列表的大小。
     * @throws UnauthorizedException 如果当前用户下没有"消息"资源的读取权限，
     * 则抛出该异常。
     */
    public int getMessageCount(User processUser,
                               MessageBox messageBox,
                               MessageModual messageModual,
                               MessageRead messageRead)
                               throws UnauthorizedException;

    /**
     * 根据信箱类型、信件模块属性和操作用户代码获得消息列表。
     * @param messageBox 信箱类型。
     * @param messageModual 信件模块属性。
     * @param processUser 当前操作用户。该用户的权限将限制你浏览某个发送者的信件。
     * 而且processUser为空，系统将根据所有用户的信件排序输出。否则系统将根据该用
     * 户所具有的权限决定是按指定用户排序输出。无论怎样请按模块排序，即使在特定的
     * 模块中，请选择显示所有消息。该参数在这里也只表示过滤，不表示要按模块排序。
     * @return 消息列表。
     * @throws UnauthorizedException 如果当前用户下没有"消息"资源的读取权限，
     * 则抛出该异常。
     */
    public List getMessages(User processUser, MessageBox messageBox, MessageModual messageModual)
                            throws UnauthorizedException;

}
