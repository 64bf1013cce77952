/*
 * Serializable bean for an online user, holding the last activity time and the trace of the last
 * access as plain get/set fields.
 */
package soja.sysmanager;

import java.io.Serializable;
import java.util.Date;

/**
 * 在线用户。
 */
public class Online implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date activeTime;
    private String trace;

    /**
     * 最后活动时间。
     */
    public Date getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(Date activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * 最后访问的轨迹。
     */
    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }
}
