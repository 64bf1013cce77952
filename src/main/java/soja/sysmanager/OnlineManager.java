/*
 * Tracks online users in a table keyed by session id and drops entries whose last active time is
 * more than five minutes older than the current check. register adds a new session or refreshes an
 * existing one, pruning at most once per ten-minute period. getOnlines always prunes first, then
 * returns the remaining entries in a new list. destroyed empties the table.
 */
package soja.sysmanager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import soja.base.SojaManager;

/**
 * 在线用户管理类。
 */
public class OnlineManager implements SojaManager {

    private Hashtable onlines = new Hashtable();
    private long checkPoint = System.currentTimeMillis();

    private static final long CHECKPERIOD = 10 * 60 * 1000L;    //10 min
  private static final long OFFLINETIME = 5 * 60 * 1000L;     //5 min

    public OnlineManager() {
    }

    /**
     * 注册在线用户。
     */
    public void register(String sessionId, Online online) {
        checkOffline(false);
        Online lo_Exists = (Online)onlines.get(sessionId);
        if (lo_Exists == null) {
            onlines.put(sessionId, online);
        } else {
            // An existing entry keeps its object, and only the active time and trace are copied
            // from the new one.
            lo_Exists.setActiveTime(online.getActiveTime());
            lo_Exists.setTrace(online.getTrace());
        }
    }

    /**
     * 注销在线用户。
     */
    public void unregister(String sessionId) {
        onlines.remove(sessionId);
    }

    /**
     * 获取在线用户列表。
     */
    public List getOnlines() {
        checkOffline(true);
        List lv_Onlines = new ArrayList();
        
        // Iterates a clone so concurrent register or unregister calls do not disturb the loop.
        Map lm_Onlines = (Map)onlines.clone();
        Iterator lit_Onlines = lm_Onlines.keySet().iterator();
      while (lit_Onlines.hasNext()) {
            lv_Onlines.add(lm_Onlines.get(lit_Onlines.next()));
      }
      return lv_Onlines;
    }

    private void checkOffline(boolean lb_Force) {
      long currentTimeMillis = System.currentTimeMillis();
      // Example: with the last check at minute 0, a non-forced call at minute 9 returns at once,
      // while one at minute 11 moves the check point and prunes.
      if (!lb_Force && (currentTimeMillis - checkPoint) <= CHECKPERIOD) {
        return;
      }

      checkPoint = currentTimeMillis;
      synchronized (onlines) {
        Iterator lit_Onlines = onlines.keySet().iterator();
        while (lit_Onlines.hasNext()) {
            Object key = lit_Onlines.next();
            Online online = (Online)onlines.get(key);
            if ((checkPoint - online.getActiveTime().getTime()) > OFFLINETIME) {
                lit_Onlines.remove();
            }
        }
      }
    }

    public void initialized(ServletContext servletContext) {
    }

    public void destroyed(ServletContext servletContext) {
        onlines.clear();
    }

}
