package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 定义系统主页布局管理器接口。
 */
public interface LayoutManager extends java.io.Serializable {

    /**
     * 获取系统所有布局。
     * @return 系统所有布局。
     * @throws UnauthorizedException 如果当前用户下没有"布局"资源的读取或修改权限，
     * 则抛出该异常。
    */
    public List getLayouts() throws UnauthorizedException;

    /**
     * 根据布局标识获取布局。
     * 如果找不到相应布局，则返回null。该方法不会抛出相应异常。
     * @param layoutId 布局标识。
     * @return 相应布局。
     * @throws UnauthorizedException 如果当前用户下没有"布局"资源的读取或修改权限，
     * 则抛出该异常。
     */
    public Layout getLayout(String layoutId) throws UnauthorizedException;

    /**
     * 在主页的指定位置创建新的布局。此方法不会验证在指定位置创建的布局是否正确，
     * 即不会检查该位置是否有布局冲突，也不会检查该位置是否超出了主页的边界等。
     * @param title 该布局的标题。
     * @param startRow 在主页上该布局的起始行。
     * @param startCol 在主页上该布局的起始列。
     * @param rowSpan 在主页上该布局的行跨度。
     * @param colSpan 在主页上该布局的列跨度。
     * @param width 该布局的宽度。宽度可以用绝对像素值（如：300），也可用相对百分比表示（如：60%）。
     * @param height 该布局的高度。高度可以用绝对像素值（如：300），也可用相对百分比表示（如：60%）。
     * @param borderType 该布局的边框类型。布局的边框类型名称必须跟样式(配置文件style.cfg)相对应。
     * @param className 该布局的特殊样式类型。
     * @param isUsed 是否启用该布局。如果该布局被禁用，则不会在登录用户的主页上显示。
     * @param setupUrl 该布局设置时的URL。如果需要编辑该布局有独立的页面，则可以设置该项。
     * @throws UnauthorizedException 如果当前用户下没有"布局"资源的修改权限，
     * 则抛出该异常。
     */
    public void insertLayout(String title, int startRow, int startCol, int rowSpan, int colSpan,
                             String width, String height, String borderType, String className,
                             boolean isUsed, String setupUrl) throws UnauthorizedException;

    /**
     * 更新布局信息。请注意：
     * 由于主页布局只能在系统设置时变更，而一般情况下，系统设置时，主页将已有的最初
     * 的布局全部清除，因此，这里只验证布局标识的唯一性，而不进行主页布局是否冲突的检查，
     * 不检查布局的行列位置是否正确，也不检查布局的行列跨度是否合理。
     * @param layout 需要更新的布局。
     * @param title 该布局的标题。
     * @param startRow 在主页上该布局的起始行。
     * @param startCol 在主页上该布局的起始列。
     * @param rowSpan 在主页上该布局的行跨度。
     * @param colSpan 在主页上该布局的列跨度。
     * @param width 该布局的宽度。宽度可以用绝对像素值（如：300），也可用相对百分比表示（如：60%）。
     * @param height 该布局的高度。高度可以用绝对像素值（如：300），也可用相对百分比表示（如：60%）。
     * @param borderType 该布局的边框类型。布局的边框类型名称必须跟样式(配置文件style.cfg)相对应。
     * @param classname 该布局的特殊样式类型。
     * @param isUsed 是否启用该布局。如果该布局被禁用，则不会在登录用户的主页上显示。
     * @param setupUrl 该布局设置时的URL。如果需要编辑该布局有独立的页面，则可以设置该项。
     * @throws UnauthorizedException 如果当前用户下没有"布局"资源的修改权限，
     * 则抛出该异常。
    */
    public void updateLayout(Layout layout, String title, int startRow, int startCol, int rowSpan, int colSpan,
                             String width, String height, String borderType,
                             String classname, boolean isUsed, String setupUrl)  throws UnauthorizedException;

    /**
     * 删除指定的布局对象。
     * @param layout 需要删除的布局。
     * @throws UnauthorizedException 如果当前用户下没有"布局"资源的修改权限，
     * 则抛出该异常。
     */
    public void deleteLayout(Layout layout) throws UnauthorizedException;

}
