/*
 * Represents a message module by an id and a display name, with shared constants ALL (null id) and
 * USERMSG (id "T"). parse returns the USERMSG instance for "T" in any case and a new instance
 * otherwise.
 */
package soja.sysmanager;

import soja.base.StringUtils;

/**
 * 邮件模块。
 */
public class MessageModual implements java.io.Serializable {

    private String modualId;
    private String modualName;

    public final static MessageModual ALL = new MessageModual(null, "所有用户消息");
    public final static MessageModual USERMSG = new MessageModual("T", "用户消息");

    /**
     * Private, so instances come only from the constants and parse.
     */
    private MessageModual(String modualId, String modualName) {
        this.modualId = modualId;
        this.modualName = modualName;
    }

    /**
     * 获得消息模块代码。
     */
    public String getId() {
        return modualId;
    }

    /**
     * 获得消息模块名称。
     */
    public String getName() {
        return modualName;
    }
    /**
     * 解析消息模块。
     */
    public static MessageModual parse(String modualId, String modualName) {
        if (StringUtils.equalsIgnoreCase(modualId, "T")) {
            return USERMSG;
        } else {
            return new MessageModual(modualId, modualName);
        }
    }

    /**
     * 判断当前消息模块与compareMessageModual相同，则返回true，否则返回false。
     */
    public boolean equals(MessageModual compareMessageModual) {
        // Only ids are compared and names are ignored, so parse("t", "x") equals USERMSG.
        if (StringUtils.equals(this.getId(), compareMessageModual.getId())) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return getName();
    }

}
