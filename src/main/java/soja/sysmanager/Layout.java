package soja.sysmanager;

import java.io.Serializable;

/**
 * 定义系统主页布局接口。
 */
public interface Layout extends Serializable {

    /**
     * 获取该布局的唯一标识。
     */
    public String getId();

    /**
     * 获取该布局的标题。
     */
    public String getTitle();

    /**
     * 获取该布局在主页上的起始行。
     */
    public int getStartRow();

    /**
     * 获取该布局在主页上的起始列。
     */
    public int getStartCol();

    /**
     * 获取该布局在主页上的行跨度。
     */
    public int getRowSpan();

    /**
     * 获取该布局在主页上的列跨度。
     */
    public int getColSpan();

    /**
     * 获取该布局的宽度。宽度可以用绝对像素值（如：300），也可用相对百分比表示（如：60%）。
     */
    public String getWidth();

    /**
     * 获取该布局的高度。高度可以用绝对像素值（如：300），也可用相对百分比表示（如：60%）。
     */
    public String getHeight();

    /**
     * 获取布局的边框类型。布局的边框类型可以为空，空表示不使用特殊的边框，
     * 这将使用默认的主页边框。布局的边框类型名称必须跟样式(配置文件style.cfg)相对应。
     */
    public String getBorderType();

    /**
     * 获取该布局的特殊样式类型。布局的样式类型可以为空，空表示不使用特殊样式，
     * 这将使用默认的主页样式。布局的样式类型名称必须跟样式(配置文件style.cfg)相对应。
     */
    public String getClassName();

    /**
     * 获取是否启用该布局。如果该布局被禁用，则不会在登录用户的主页上显示。
     */
    public boolean isUsed();

    /**
     * 该布局设置时的URL。如果需要编辑该布局的URL有独立的页面，则可以设置该项。
     */
    public String getSetupUrl();

}
