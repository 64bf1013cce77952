package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 定义系统中组织机构管理器的接口。夹以针对机构对象的创建、查询、修改等操作功能。
 */
public interface OfficeManager extends java.io.Serializable {

    /**
     * 创建一个机构对象。
     * @param parentOfficeId 上级机构标识。
     * @param officeCode 机构代码。
     * @param officeName 机构名称。
     * @return 新创建的机构对象。
     * @throws OfficeAlreadyExistsException 当机构代码已存在时，会抛出该例外。
     * @throws OfficeNotFoundException 当相关机构无法找到时，会抛出该例外。
     * @throws UnauthorizedException 当当前机构的用户用于创建不是自已子机构的
     * 机构对象时，会抛出该例外。
     */
    public Office createOffice(String parentOfficeId, String officeCode, String officeName)
                               throws OfficeAlreadyExistsException, OfficeNotFoundException,
                               UnauthorizedException;

    /**
     * 取得用户所在机构。
     * @param user 用户对象。
     * @return 该用户所在机构。
     * @throws OfficeNotFoundException 机构对象无法找到时，抛出该例外。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public Office getOffice(User user) throws OfficeNotFoundException, UnauthorizedException;

    /**
     * 根据机构标识取得机构对象。
     * @param officeId 机构标识。
     * @return 机构对象。
     * @throws OfficeNotFoundException 机构对象无法找到时，抛出该例外。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public Office getOffice(String officeId) throws OfficeNotFoundException, UnauthorizedException;

    /**
     * 根据机构代码取得机构对象。
     * @param officeCode 机构代码。
     * @return 机构对象。
     * @throws OfficeNotFoundException 机构对象无法找到时，抛出该例外。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public Office getOfficeByCode(String officeCode) throws OfficeNotFoundException, UnauthorizedException;

    /**
     * 删除指定的机构。该机构下的子机构，则上升一级。该机构分配的用户列表也全部消除。
     * @param office 需要删除的机构。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限，
     * 则抛出该异常。
    */
    public void deleteOffice(Office office) throws UnauthorizedException;

    /**
     * 将office设置为parentOffice的直接下级机构。同时，它的子机构也要相应更新层次。
     * @param office 作为parentOffice下级机构的机构。
     * @param parentOffice 新的上级机构。
     * @param orderId 新机构标识在上级机构下的序号，该序号已被占用时顺延。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限，
     * 则抛出该异常。
     */
    public boolean setOfficeParent(Office office, Office parentOffice, int orderId)
                                   throws UnauthorizedException;

    /**
     * 为机构设置分配系统权限。
     * @param office 设置分配系统权限的机构。
     * @param systemId 分配系统的系统代码。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限或
     * 当前用户的权限不大于设置的权限则，抛出该异常。
     */
     public boolean assignSystem(Office office, String systemId) throws UnauthorizedException;

    /**
     * 从机构删除设置的分配系统权限。
     * @param office 需要从删除系统权限的机构。
     * @param systemId 分配系统的系统代码。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限，
     * 则抛出该异常。
     */
    public boolean revokeSystem(Office office, String systemId) throws UnauthorizedException;

    /**
     * 取所在机构下的所有机构。
     * @return 下级机构对象列表。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的权限，
     * 则抛出该异常。
     */
    public List getOffices() throws UnauthorizedException;

    /**
     * 根据上级机构取其所有的子机构。
     * @param office 上级机构对象。
     * @return 下级机构对象列表。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的权限，
     * 则抛出该异常。
     */
    public List getSubOffices(Office office) throws UnauthorizedException;

    /**
     * 根据上级机构取其直接子机构。
     * @param office 上级机构对象。
     * @return 下级机构对象列表。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的权限，
     * 则抛出该异常。
     */
    public List getDirectSubOffices(Office office) throws UnauthorizedException;

    /**
     * 根据机构代码取得机构对象。
     * @param officeId 机构代码。
     * @return 机构对象。
     * @throws OfficeNotFoundException 机构对象无法找到时，抛出该例外。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public Office getOfficeOutside(String officeId) throws OfficeNotFoundException, UnauthorizedException;

    /**
     * 取所外部机构列表。该类机构用于外部使用，在机构folder内找不到这些机构，如承包商、合作伙伴等。
     * @return 系统外部机构列表。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，则抛出该异常。
     */
    public List getOfficesOutside() throws UnauthorizedException;

}
