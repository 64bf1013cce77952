package soja.sysmanager;

import java.util.Properties;

import soja.base.UnauthorizedException;

/**
 * 管理属性信息设置的接口。
 */
public interface PropertiesManager extends java.io.Serializable {

    /**
     * 取机构的附加属性。
     * @param office 机构对象或机构代码。
     * @param name 属性名称。
     * @throws UnauthorizedException 如果当前用户下没有"机构附加属性"资源的读取权限，
     * 则抛出该异常。
     * @return 机构属性字符串。
     */
    public String getOfficeProperty(Office office, String name) throws UnauthorizedException;

    /**
     * 取机构的所有附加属性。
     * @param office 机构对象或机构代码。
     * @throws UnauthorizedException 如果当前用户下没有"机构附加属性"资源的读取权限，
     * 则抛出该异常。
     * @return 机构的附加属性。
     */
    public Properties getOfficeProperties(Office office) throws UnauthorizedException ;

    /**
     * 设置机构的附加属性。
     * @param office 机构对象或机构代码。
     * @param name 属性名称。
     * @param value 属性值。
     * @throws UnauthorizedException 如果当前用户下没有"机构附加属性"资源的修改权限，
     * 则抛出该异常。
     */
    public void setOfficeProperty(Office office, String name, String value) throws UnauthorizedException ;

    /**
     * 设置机构的附加属性。
     * @param office 机构对象或机构代码。
     * @param nameLike 属性名称匹配条件。
     * @param value 属性值。
     * @throws UnauthorizedException 如果当前用户下没有"机构附加属性"资源的修改权限，
     * 则抛出该异常。
     */
    public void setOfficeProperties(Office office, String nameLike, String value)
                                    throws UnauthorizedException ;

    /**
     * 删除机构附加属性。
     * @param office 机构对象或机构代码。
     * @throws UnauthorizedException 如果当前用户下没有"机构附加属性"资源的修改权限，
     * 则抛出该异常。
     */
    public void deleteOfficeProperties(Office office) throws UnauthorizedException;

    /**
     * 取用户的附加属性。附加属性位用户在系统中附加的任意属性。
     * @param user 用户对象或用户代码。
     * @param name 属性名称。
     * @throws UnauthorizedException 如果当前用户下没有"用户附加属性"资源的读取权限，
     * 则抛出该异常。
     * @return 用户属性字符串。
     */
    public String getUserProperty(User user, String name) throws UnauthorizedException;

    /**
     * 取用户的附加属性。附加属性位用户在系统中附加的任意属性。
     * @param user 用户对象或用户代码。
     * @throws UnauthorizedException 如果当前用户下没有"用户附加属性"资源的读取权限，
     * 则抛出该异常。
     * @return 用户的附加属性。
     */
    public Properties getUserProperties(User user) throws UnauthorizedException ;

    /**
     * 设置用户的附加属性。
     * @param user 用户对象或用户代码。
     * @param name 属性名称。
     * @param value 属性值。
     * @throws UnauthorizedException 如果当前用户下没有"用户附加属性"资源的修改权限，
     * 则抛出该异常。
     */
    public void setUserProperty(User user, String name, String value) throws UnauthorizedException ;

    /**
     * 设置用户的附加属性。
     * @param user 用户对象或用户代码。
     * @param nameLike 属性名称匹配条件。
     * @param value 属性值。
     * @throws UnauthorizedException 如果当前用户下没有"用户附加属性"资源的修改权限，
     * 则抛出该异常。
     */
    public void setUserProperties(User user, String nameLike, String value)
                                  throws UnauthorizedException ;

    /**
     * 删除用户附加属性。
     * @param user 用户对象或用户代码。
     * @throws UnauthorizedException 如果当前用户下没有"用户附加属性"资源的修改权限，
     * 则抛出该异常。
     */
    public void deleteUserProperties(User user) throws UnauthorizedException;

}
