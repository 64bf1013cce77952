/*
 * Wraps a LayoutManager so that any change to desktop layouts requires a system administrator
 * whose office has no parent office, that is, a top-level office. Reads of the layout list or of
 * one layout pass straight through. Insert, update and delete each run the same gate:
 * AuthCheck.checkNotNull, then a SYSTEM_RIGHTS test, then an office lookup. An
 * OfficeNotFoundException from the lookup is logged and turned into an UnauthorizedException, so
 * callers only have to handle UnauthorizedException. The delegate is called only after the gate
 * passes.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Layout;
import soja.sysmanager.LayoutManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.util.AuthCheck;

/**
 * 界面布局管理器代理
 */
public class LocalLayoutManagerProxy implements LayoutManager {

    /**
     * Manager that stores layouts; it receives every call unchanged.
     */
    private LayoutManager layoutManager;
    /**
     * Supplies the logged-in user whose rights and office decide whether writes are allowed.
     */
    private Authorization authorization;

    /**
     * Keeps both references for the life of the proxy; nothing is checked at construction.
     */
    public LocalLayoutManagerProxy(LayoutManager layoutManager,
            Authorization authorization) {
        this.layoutManager = layoutManager;
        this.authorization = authorization;
    }

    // 取得界面布局信息
    public List getLayouts() throws UnauthorizedException {
        // Unguarded read: the layout list is returned without any authorization check.
        return this.layoutManager.getLayouts();
    }

    // 取得界面布局信息
    public Layout getLayout(String id) throws UnauthorizedException {
        return this.layoutManager.getLayout(id);
    }

    // 插入界面布局
    public void insertLayout(String titleName, int startRow, int startCol,
            int rowSpan, int colSpan, String width, String height,
            String borderType, String className, boolean isUsed, String setUrl)
            throws UnauthorizedException {

        // Because the test uses ||, a user without SYSTEM_RIGHTS is rejected before getOffice is
        // called, so OfficeNotFoundException can only arise for administrators.
        try {
            // 检验是否通过授权
            AuthCheck.checkNotNull(this.authorization);

            // 仅系统管理员的顶级单位管理员才能管理桌面信息
            if (!this.authorization.getUser().getPermission().hasAdvanced(
                    Permission.SYSTEM_RIGHTS)
                    || this.authorization.getUser().getOffice()
                            .getOfficeParent() != null) {
                // For example, an administrator of a sub-office, whose office has a parent, is
                // rejected here just like a non-administrator.
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理桌面的信息");
            }
        } catch (OfficeNotFoundException e) {
            // The cause is kept in the log at WARNING level; the caller only sees the generic
            // message below.
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }

        // Layout fields such as the row, column and span values are forwarded without range
        // checks.
        this.layoutManager.insertLayout(titleName, startRow, startCol, rowSpan,
                colSpan, width, height, borderType, className, isUsed, setUrl);
    }

    // 更新界面布局
    public void updateLayout(Layout layout, String titleName, int startRow,
            int startCol, int rowSpan, int colSpan, String width,
            String height, String borderType, String className, boolean isUsed,
            String setUrl) throws UnauthorizedException {

        // Same gate as insertLayout; the layout object itself plays no part in the decision.
        try {
            // 检验是否通过授权
            AuthCheck.checkNotNull(this.authorization);

            // 仅系统管理员的顶级单位管理员才能管理桌面信息
            if (!this.authorization.getUser().getPermission().hasAdvanced(
                    Permission.SYSTEM_RIGHTS)
                    || this.authorization.getUser().getOffice()
                            .getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理桌面的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }

        // Forwarded in the same parameter order as received, with the target layout first.
        this.layoutManager.updateLayout(layout, titleName, startRow, startCol,
                rowSpan, colSpan, width, height, borderType, className, isUsed,
                setUrl);
    }

    // 删除界面布局
    public void deleteLayout(Layout layout) throws UnauthorizedException {

        // Deletion uses the same top-level-administrator gate as insert and update.
        try {
            // 检验是否通过授权
            AuthCheck.checkNotNull(this.authorization);

            // 仅系统管理员的顶级单位管理员才能管理桌面信息
            if (!this.authorization.getUser().getPermission().hasAdvanced(
                    Permission.SYSTEM_RIGHTS)
                    || this.authorization.getUser().getOffice()
                            .getOfficeParent() != null) {
                throw new UnauthorizedException("只有顶级单位的系统管理员才能管理桌面的信息");
            }
        } catch (OfficeNotFoundException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("系统内部错误!");
        }

        // Reached only if the gate above neither threw nor hit an OfficeNotFoundException.
        this.layoutManager.deleteLayout(layout);
    }

}
