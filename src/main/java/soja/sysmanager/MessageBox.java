/*
 * Fixed set of mailbox kinds, each pairing a one-letter code with a display name. The constructor
 * is private and parse returns only these constants or null, so the four constants are the only
 * instances.
 */
package soja.sysmanager;

import soja.base.StringUtils;

/**
 * 消息信箱类型。
 */
public class MessageBox implements java.io.Serializable {

    private String boxValue;
    private String boxName;

    /**
     * Codes R, S, T and U are the values that getValue returns.
     */
    public static final MessageBox RECEIVE = new MessageBox("R", "收件箱");
    public static final MessageBox SEND = new MessageBox("S", "发件箱");
    public static final MessageBox SENT = new MessageBox("T", "已发箱");
    public static final MessageBox RECYCLED = new MessageBox("U", "废件箱");

    private MessageBox(String boxValue, String boxName) {
        this.boxValue = boxValue;
        this.boxName = boxName;
    }

    /**
     * 获得信箱类型值。
     */
    public String getValue() {
        return boxValue;
    }

    /**
     * 获得信箱类型名称。
     */
    public String getName() {
        return boxName;
    }

    /**
     * 解析字符串为MessageBox对象，允许字符串是完整的单词或单词的第一个字符。
     */
    public static MessageBox parse(String boxValue) {
        // Matching ignores case and accepts either the single letter or the listed words, for
        // example "Rece" gives RECEIVE and "recy" gives RECYCLED. Any other input gives null.
        if (StringUtils.equalsIgnoreCase(boxValue, "R")
            || StringUtils.equalsIgnoreCase(boxValue, "rece")
            || StringUtils.equalsIgnoreCase(boxValue, "receive")) {
            return RECEIVE;
        } else if (StringUtils.equalsIgnoreCase(boxValue, "S")
                   || StringUtils.equalsIgnoreCase(boxValue, "send")) {
            return SEND;
        } else if (StringUtils.equalsIgnoreCase(boxValue, "T")
                   || StringUtils.equalsIgnoreCase(boxValue, "sent")) {
            return SENT;
        } else if (StringUtils.equalsIgnoreCase(boxValue, "U")
                   || StringUtils.equalsIgnoreCase(boxValue, "recy")
                   || StringUtils.equalsIgnoreCase(boxValue, "recycled")) {
            return RECYCLED;
        } else {
            return null;
        }
    }

    /**
     * 判断当前信箱类型与compareMessageBox相同，则返回true，否则返回false。
     */
    public boolean equals(MessageBox compareMessageBox) {
        // Compares the value strings. This overloads Object.equals rather than overriding it, so
        // hash-based collections still use identity, and a null argument throws
        // NullPointerException.
        if (StringUtils.equals(this.getValue(), compareMessageBox.getValue())) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return getName();
    }
}
