package soja.sysmanager;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统公告信息接口。
 */
public interface Broadcast extends Serializable {

    /**
     * 获取创建公告的用户。
     * @return 创建公告的用户。
     */
    public User getUser();

    /**
     * 获取公告内容。
     * @return 公告内容。
     */
    public String getText();

    /**
     * 获取公告标题。
     * @return 公告标题。
     */
    public String getTitle();

    /**
     * 公告类别。
     * @return 公告类别。
     */
    public String getType();

    /**
     * 获取公告代码。该代码唯一标识一条公告记录。
     * @return 公告代码。
     */
    public String getId();

    /**
     * 公告是否位于主页顶端。
     * @return 公告是否位于主页顶端。
     */
    public boolean isTop();

    /**
     * 该公告记录是否起作用。
     * @return 该公告记录是否起作用。
     */
    public boolean isUsed();

    /**
     * 点击公告记录标题时打开的窗口。
     * @return 目标窗口。
     */
    public String getTarget();

    /**
     * 公告URL。
     * @return 公告URL.
     */
    public String getUrl();

    /**
     * 公告创建日期。
     * @return 公告创建日期。
     */
    public Date getBuildDate();

}
