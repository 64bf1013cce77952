package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 系统公告信息管理器接口。
 */
public interface BroadcastManager extends java.io.Serializable {

    /**
     * 获取启用的公告列表。
     * @return 启用的公告列表。
     * @throws UnauthorizedException 如果当前用户下没有"公告"资源的读取权限，
     * 则抛出该异常。
     */
    public List getBroadcasts() throws UnauthorizedException;

    /**
     * 获取指定代码的公告对象。
     * @param broadcastId 公告代码。
     * @return 指定代码的公告对象。
     * @throws UnauthorizedException 如果当前用户下没有"公告"资源的读取权限，
     * 则抛出该异常。
     */
    public Broadcast getBroadcast(String broadcastId) throws UnauthorizedException;

    /**
     * 创建一条公告记录并插入到数据库。
     * @param user 公告创建人。
     * @param type 公告类别。
     * @param title 公告标题。
     * @param text 公告内容。
     * @param url 公告URL。
     * @param target 点击公告记录标题时打开的窗口。
     * @param isTop 公告是否位于主页顶端。
     * @param used 该公告记录是否起作用。
     * @throws UnauthorizedException 如果当前用户下没有"公告"资源的修改权限，
     * 则抛出该异常。
     */
    public void insertBroadcast(User user,
                                String type, String title, String text,
                                String url, String target,
                                boolean isTop, boolean used) throws UnauthorizedException;

    /**
     * 更新指定的公告记录。
     * @param broadcast 指定的公告记录。
     * @param type 公告类别。
     * @param title 公告标题。
     * @param text 公告内容。
     * @param url 公告URL。
     * @param target 点击公告记录标题时打开的窗口。
     * @param isTop 公告是否位于主页顶端。
     * @param used 该公告记录是否起作用。
     * @throws UnauthorizedException 如果当前用户下没有"公告"资源的修改权限，
     * 则抛出该异常。
     */
    public void updateBroadcast(Broadcast broadcast,
                                String type, String title, String text,
                                String url, String target,
                                boolean isTop, boolean used) throws UnauthorizedException;

    /**
     * 删除指定公告记录。
     * @param broadcast 指定公告记录。
     * @throws UnauthorizedException 如果当前用户下没有"公告"资源的修改权限，
     * 则抛出该异常。
     */
    public void deleteBroadcast(Broadcast broadcast) throws UnauthorizedException;

}
