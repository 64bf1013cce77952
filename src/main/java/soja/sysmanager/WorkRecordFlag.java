/*
 * Typesafe constant: the constructor is private, so SPECIAL is the only instance that can exist.
 * getValue returns its short code "S", and toString returns the display name for the flag that
 * WorkRecordManager.createWorkRecord takes.
 */
package soja.sysmanager;

import java.io.Serializable;

/**
 * 值班日志标志。
 */
public class WorkRecordFlag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String flagValue;
    private String flagName;

    public static final WorkRecordFlag SPECIAL = new WorkRecordFlag("S", "特殊操作");

    private WorkRecordFlag(String flagValue, String flagName) {
        this.flagValue = flagValue;
        this.flagName = flagName;
    }

    /**
     * 获得标志值。
     */
    public String getValue() {
        return flagValue;
    }

    public String toString() {
        return flagName;
    }
}
