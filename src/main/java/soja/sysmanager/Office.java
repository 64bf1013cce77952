package soja.sysmanager;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

import soja.base.UnauthorizedException;

/**
 * 表示机构对象的接口。机构是Soja功能设计中最重要的一个数据结构。
 * 几乎每个系统用户都属于某一个机构。该机构的名称为用户所有，
 * 用户可以修改自已的机构名称和机构代码。不能将自已的机构赋给别人，
 * 也不能从别人的机构中删除在自已机构下的用户。
 * 同时，用户可以为自已机构下的子机构增加名称和机构代码，而不能修改别的机构等。
 * 对于同一个记录，只有当用户的机构包含在该记录的机构中时，
 * 用户才可以看见或修改该数据记录。
 * 例如用户属于机构1，并且该用户创建了一些数据记录，并且
 * 这些记录自然而然也属于机构1，此时，机构1的上级机构的用户为了工作的方便，
 * 可以检查某个用户的记录内容。反之就看不到。
 */
public interface Office extends Serializable {

    /**
     * 获取机构的唯一标识。
     * @return 机构的唯一标识。
     */
    public String getOfficeId();

    /**
     * 获取机构的唯一代码。
     * @return 机构的唯一代码。
     */
    public String getOfficeCode();

    /**
     * 设置机构的唯一代码。
     * @param officeCode 机构的唯一代码。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的设置权限，
     * 或当前用户所在的机构不是该机构或该机构的父机构，
     * 则抛出该异常。
     * @return 操作是否成功。
     */
    public boolean setOfficeCode(String officeCode) throws UnauthorizedException;

    /**
     * 获取机构名称。
     * @return 机构名称。
     */
    public String getOfficeName();

    /**
     * 设置机构名称。
     * @param officeName 机构名称。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的设置权限，
     * 或当前用户所在的机构不是该机构或该机构的父机构，
     * 则抛出该异常。
     * @return 操作是否成功。
     */
    public boolean setOfficeName(String officeName) throws UnauthorizedException;

    /**
     * 获取机构在系统中的层次。层次之间是相对的，因此，其值可以是任意值。
     * 一般来讲，比较好的办法是以10为跨度来设置层次值，以便于对公司机构下属的分支机构
     * 进行层次划分。只有层次值小的机构才能统领层次值大的机构。通过getOfficeLevel()
     * 的比较，可以很方便的判断总公司和分公司的顺序。
     * @return 机构在系统中的层次。
     */
    public int getOfficeLevel();

    /**
     * 获取机构的父机构。如果返回null，则表示没有该机构没有父机构。只有根机构没有父机构。
     * @return 机构的父机构。
     * @throws OfficeNotFoundException 机构对象无法找到时，抛出该例外。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public Office getOfficeParent() throws UnauthorizedException, OfficeNotFoundException;

    /**
     * 一次性获得子机构对象。被分配访问系统的子机构再也不是该机构的子机构，于是将被排除在外。
     * @return 子机构对象列表。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public List getSubOffices() throws UnauthorizedException;

    /**
     * 一次性获得其直接父机构为该机构的子机构对象。
     * 被分配访问系统的子机构将被排除在外。
     * @return 子机构对象列表。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public List getDirectSubOffices() throws UnauthorizedException;

    /**
     * 将指定的用户加入到该机构。该方法还进行了一定的安全设置。
     * 即用户只可以将选点机构的用户划分入自已的子机构中，
     * 而不能在其它机构中增加用户。
     * @param user 指定的用户。
     * @return 操作是否成功。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限，
     * 则抛出该异常。
     */
    public boolean assignUser(User user) throws UnauthorizedException;

    /**
     * 从该机构中删除指定的用户。该方法还进行了一定的安全设置。
     * 即用户只可以从自已的子机构中拿走用户，
     * 而不能从其它机构中删除用户。
     * @param user 指定的用户。
     * @return 操作是否成功。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限，
     * 则抛出该异常。
     */
    public boolean revokeUser(User user) throws UnauthorizedException;

    /**
     * 将指定的系统加入到该机构。该方法进行了安全设置。
     * 即，系统只可以将自已有权限的系统才能分配给子机构。即，用户不能分配自已
     * 子机构没有权限访问的系统。至于该系统中某些功能禁止那些机构访问，则是权限的设置
     * 范围，不是该方法的设置范围。该用户也可以将该机构访问系统的权限收回。
     * @param systemInfo 指定的系统信息。
     * @return 操作是否成功。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限，
     * 则抛出该异常。
     */
    public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException;

    /**
     * 从该机构中删除指定的系统。该方法还进行了一定的安全设置。
     * 即权限还可以将系统访问权限从自已的子机构中拿走，而不可以从其它机构拿走系统访问权限
     * @param systemInfo 指定的系统信息。
     * @return 操作是否成功。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限，
     * 则抛出该异常。
     */
    public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException;

    /**
     * 取得机构附加属性列表。
     * @return 机构附加属性列表。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public Properties getOfficeProperties() throws UnauthorizedException;

    /**
     * 根据名称取得机构附加属性。如果根据名称在当前层没有该属性时，
     * 系统将直接在上一层机构中查找该属性，而不直接返回null。
     * 当最上层（根上层机构）也找不到该属性时，才返回null。
     * 在根机构树无法找到属性时，可以定义Office.DEFPROPERTIES-*在根机构增加缺省属性），
     * 以避免多次调用。如果该机构属性不存在，或配置文件中（system-config.xml）有
     * 所定义，则返回null。
     * @param name 机构属性名称。
     * @return 机构属性值。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public String getOfficeProperty(String name) throws UnauthorizedException;

    /**
     * 设置机构附加属性。当属性在底层有设置时，则设置底层属性，当在高层设置时，只有在
     * 根机构中设置的属性，在高层中才有对应的属性。
     * 在系统配置文件中（system-config.xml），可以为常用的应用定义属性，该属性
     * 不能被别的机构定义，即使在根机构中的属性。
     * 如果该属性已在系统配置文件中（system-config.xml）定义了，则设置有效，
     * 但以系统配置文件（system-config.xml）为准。
     * @param name 机构属性名称。
     * @param value 机构属性值。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的修改权限，
     * 则抛出该异常。
     */
    public void setOfficeProperty(String name, String value) throws UnauthorizedException;

    /**
     * 判断该机构是否包含了指定机构在内，或者是同一个机构。
     * @param office 判断是否与该机构相等或包含的机构。
     * @return 如果此机构包含了office机构，或是一个机构，则返回true，否则返回false。
     * @throws UnauthorizedException 如果当前用户下没有"机构"资源的读取权限，
     * 则抛出该异常。
     */
    public boolean contains(Office office) throws UnauthorizedException;

    /**
     * 如果两个机构在同一分支中都认为等于。
     * @param office 判断是否相等的机构。
     * @return 如果此机构和机构office在同一分支中，和是同一个机构，则返回true，否则返回false。
     */
    public boolean equals(Office office);

}
