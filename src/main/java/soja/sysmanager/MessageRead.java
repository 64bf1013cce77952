/*
 * Read-state flag made of a value and a display name. parse maps text to NEW, READ or UNKNOWN, and
 * equals compares the value references.
 */
package soja.sysmanager;

import soja.base.StringUtils;

/**
 * 消息阅读标志。
 */
public class MessageRead implements java.io.Serializable {

    private String readValue;
    private String readName;

    /**
     * A null value means any read state. UNKNOWN uses an empty value instead.
     */
    public final static MessageRead ALL = new MessageRead(null, "全部");

    public final static MessageRead NEW = new MessageRead("Y", "新消息");
    public final static MessageRead READ = new MessageRead("N", "已读消息");
    public final static MessageRead UNKNOWN = new MessageRead("", "未知");

    private MessageRead(String readValue, String readName) {
        this.readValue = readValue;
        this.readName = readName;
    }

    /**
     * 获得阅读标志值。
     */
    public String getValue() {
        return readValue;
    }

    /**
     * 获得阅读标志名称。
     */
    public String getName() {
        return readName;
    }

    /**
     * 解析阅读标志。
     */
    public static MessageRead parse(String readValue) {
        // Empty input gives UNKNOWN. Converting with default false and then with default true
        // means a value is NEW only when it reads as true under both defaults, and READ only when
        // it reads as false under both. Text that takes the supplied default falls through to
        // UNKNOWN.
        if (StringUtils.isEmpty(readValue)) {
            return UNKNOWN;
        } else if (StringUtils.toBoolean(readValue, false)) {
            return NEW;
        } else if (!StringUtils.toBoolean(readValue, true)) {
            return READ;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * 判断当前阅读标志与compareMessageRead相同，则返回true，否则返回false。
     */
    public boolean equals(MessageRead compareMessageRead) {
        // Compares value references with ==, not string contents.
        if (this.getValue() == compareMessageRead.getValue()) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return getName();
    }
}
