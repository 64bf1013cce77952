package soja.sysmanager;

import java.io.Serializable;

import soja.base.UnauthorizedException;

/**
 * 系统警告信息接口。
 */
public interface Alert extends Serializable {

    /**
     * 获取警告信息代码。该代码必须唯一。
     * @return 警告信息代码。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的读取权限，
     * 则抛出该异常。
     */
    public String getAlertName() throws UnauthorizedException;

    /**
     * 显示标志位，如果为真，则在主页上显示跟该警告有关的警告信息。
     * @return 显示标志位。如果为真，则在主页上显示跟该警告有关的警告信息，
     * 否则不显示。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的读取权限，
     * 则抛出该异常。
     */
    public boolean isShow() throws UnauthorizedException;

    /**
     * 获取警告文本。该文本内可以包含$URL、$MESSAGES和$ALERTS占位符。
     * $MESSAGES将由系统自动替换为该用户的新消息数，$ALERTS将由系统自动替换为系统的警告数，
     * 如果警告文本包含"$URL" 且alertUrl不为空时，系统支持将"$URL"自动替换为警告URL，超链接URL
     * 会自动添加WorkId参数，以维护有效的会话状态。
     * @return 警告文本。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的读取权限，
     * 则抛出该异常。
     */
    public String getAlertText() throws UnauthorizedException;

    /**
     * 获取警告URL。
     * @return 警告URL。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的读取权限，
     * 则抛出该异常。
     */
    public String getAlertUrl() throws UnauthorizedException;

    /**
     * 打开链接时的目标。
     * @return 打开链接时的目标。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的读取权限，
     * 则抛出该异常。
     */
    public String getAlertTarget() throws UnauthorizedException;

}
