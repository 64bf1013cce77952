/*
 * Renders an HTML pager string from a first, last and current page number and a URL template. The
 * public printPageNo overloads store their arguments through guarded setters, then dispatch on
 * mode to one of two layouts. Mode 1 shows the first and last page around a window of up to five
 * pages on each side of the current one. Mode 2 shows page numbers in blocks of rowsPerPage, with
 * links to the previous and next block. Both layouts build each entry through buildOnePageNo, and
 * settings persist in the fields between calls, so a rejected value leaves the previous one in
 * place.
 */
package soja.http;

import soja.base.StringUtils;

public class PageNoUtils {

  private int firstPage = 1;
  private String firstPageName = "首页";
  private int lastPage = 1;
  private String lastPageName = "尾页";
  private int currentPage = 1;
  /**
   * Besides the setter's positive-value rule, mode 2 uses this as the number of page links per
   * block and as the step of the previous and next block links.
   */
  private int rowsPerPage = 10;
  /**
   * URL template in which buildOnePageNo fills {page}, {firstPage} and {lastPage} for each link;
   * an empty template makes the entries plain text.
   */
  private String url = "";
  private int mode = 1;
  
  /**
   * setFirstPage: 设置第一页号.
   */
  public void setFirstPage(final int piFirstPage) {
      // 页码必须>0
      if (piFirstPage > 0) {
          this.firstPage = piFirstPage;
      }

  }

  /**
   * setLastPage: 设置最后一页号.
   */
  public void setLastPage(final int piLastPage) {
      // 页码必须 >= firstPage
      if (piLastPage >= this.firstPage) {
          // Checked against the firstPage already stored, so the first page must be set before the
          // last page for a range to be accepted.
          this.lastPage = piLastPage;
      }
  }

  /**
   * setCurrentPage 设置当前页号.
   */
  public void setCurrentPage(final int piCurrentPage) {
      // 页码必须在[firstPage,lastPage]区间
      if (piCurrentPage >= firstPage && piCurrentPage <= this.lastPage) {
          // An out-of-range value is ignored and the previous current page is kept, which is why
          // this is set after both bounds.
          this.currentPage = piCurrentPage;
      }
  }

  /**
   * setRowsPerPage: 设置每屏行数.
   */
  public void setRowsPerPage(final int piRowsPerPage) {
      if (piRowsPerPage > 0) {
          this.rowsPerPage = piRowsPerPage;
      }
  }

  /**
   * setUrl 设置地址.
   */
  public void setUrl(final String psUrl) {
      this.url = psUrl;
  }

  /**
   * setMode: 设置模式.
   */
  public void setMode(final int piMode) {
      if (piMode <= 2 && piMode >= 1) {
          this.mode = piMode;
      } else {
          // Any value outside 1..2 resets to mode 1 rather than keeping the old mode.
          this.mode = 1;
      }

  }

  /**
   * printPageNo: 显示页号.
   */
  public String printPageNo() {
      if (this.mode == 1) {
          return printPageNo_Mode1();
      } else if (this.mode == 2) {
          return printPageNo_Mode2();
      } else {
          return "";
      }
  }

  /**
   * printPageNo_Mode1: 方式1显示页号
   */
  private String printPageNo_Mode1() {

      String ds_Show = "";

      int diStartPage = 1;
      // The window is clipped to the bounds: with first 1 and last 20, current 10 gives start 5
      // and end 15, while current 3 gives start 1 and end 8.
      if (this.currentPage - 5 < this.firstPage) {
          diStartPage = this.firstPage;
      } else {
          diStartPage = this.currentPage - 5;
      }

      int diEndPage = 1;
      if (this.currentPage + 5 > this.lastPage) {
          diEndPage = this.lastPage;
      } else {
          diEndPage = this.currentPage + 5;
      }

      // 首页
      ds_Show = buildOnePageNo("[{page}]", this.firstPage, this.firstPageName, this.url);

      // 前省略
      if (this.firstPage < diStartPage) {
          ds_Show += " ... ";
      }

      // 中间
      for (int i = diStartPage + 1; i <= diEndPage - 1; i++) {
          ds_Show += buildOnePageNo("[{page}]", i, "", this.url);
      }

      // 后省略
      if (this.lastPage > diEndPage) {
          ds_Show += " ... ";
      }

      // 尾页
      ds_Show += buildOnePageNo("[{page}]", this.lastPage, this.lastPageName, this.url);

      return ds_Show;

  }

  /**
   * printPageNo_Mode2: 方式2显示页号
   */
  private String printPageNo_Mode2() {
      String ds_Show = "";
      int temppage = 1;

      // 首页
      if (currentPage == 1) {
          ds_Show = "<font face=webdings>9</font>";
          ds_Show = buildOnePageNo("<font face=webdings>9</font>", this.firstPage, this
                  .firstPageName, "");
      } else {
          ds_Show = buildOnePageNo("<font face=webdings>9</font>", this.firstPage, this
                  .firstPageName, this.url);
      }

      // 上十页
      if (this.currentPage > this.rowsPerPage) {
          // Finds the first page of the previous block. With 10 per block, current 23 gives
          // (2-1)*10+1 = 11, and current 20, which closes block 11..20, gives (2-2)*10+1 = 1. On
          // the first block temppage stays 1 and the link has no URL.
          if (currentPage % this.rowsPerPage > 0) {
              temppage = (this.currentPage / this.rowsPerPage - 1) * this.rowsPerPage + 1;
          } else if (currentPage % this.rowsPerPage == 0) {
              temppage = (this.currentPage / this.rowsPerPage - 2) * this.rowsPerPage + 1;
          }
          ds_Show += buildOnePageNo("<font face=webdings>7</font>", temppage, "上十页",
                  this.url);

      } else {
          ds_Show += buildOnePageNo("<font face=webdings>7</font>", temppage, "上十页", "");
      }

      // 中间
      if (this.currentPage > this.rowsPerPage) {
          // Finds the start of the block holding the current page: current 23 gives 21 and current
          // 20 gives 11. Otherwise temppage stays 1.
          if (currentPage % this.rowsPerPage > 0) {
              temppage = this.currentPage / this.rowsPerPage * this.rowsPerPage + 1;
          } else if (currentPage % this.rowsPerPage == 0) {
              temppage = (this.currentPage / this.rowsPerPage - 1) * this.rowsPerPage + 1;
          }
      }

      // Pages beyond lastPage are skipped. temppage ends one past the block, for example 31 after
      // block 21..30, and that value decides whether a next-block link gets a URL.
      for (int i = 0; i < this.rowsPerPage; i++) {
          if (this.currentPage == temppage) {
              ds_Show += buildOnePageNo("{page}", temppage, "", "");
          } else {
              if (this.lastPage >= temppage) {
                  ds_Show += buildOnePageNo("{page}", temppage, "", this.url);
                  ds_Show += " ";
              }
          }
          temppage++;
      }

      // 下十页
      if (temppage <= this.lastPage) {
          // Finds the start of the next block: current 23 gives (2+1)*10+1 = 31, and current 20
          // gives 21.
          if (currentPage % this.rowsPerPage > 0) {
              temppage = (this.currentPage / this.rowsPerPage + 1) * this.rowsPerPage + 1;
          } else if (currentPage % this.rowsPerPage == 0) {
              temppage = currentPage + 1;
          }
          ds_Show += buildOnePageNo("<font face=webdings>8</font>", temppage, "后十页",
                  this.url);
      } else {
          ds_Show += buildOnePageNo("<font face=webdings>8</font>", temppage, "后十页", "");
      }

      // 尾页
      if (this.currentPage < this.lastPage) {
          ds_Show += buildOnePageNo("<font face=webdings>:</font>", this.lastPage, this.lastPageName,
                  this.url);
      } else {
          ds_Show += buildOnePageNo("<font face=webdings>:</font>", this.lastPage, this.lastPageName,
                  "");
      }

      return ds_Show;
  }

  /**
   * printPageNo: 显示页号 10条记录/屏.
   */
  public String printPageNo(final int piMode, final int piFirstPage,
          final int piLastPage, final int piCurrentPage, final String psUrl) {
      return printPageNo(piMode, piFirstPage, piLastPage, piCurrentPage, 10,
              psUrl);
  }

  /**
   * printPageNo: 显示页号
   */
  public String printPageNo(final int piMode, final int piFirstPage,
          final int piLastPage, final int piCurrentPage,
          final int piRowsPerPage, final String psUrl) {
      // Setter order matters because each bound is validated against the values stored just before
      // it.
      setMode(piMode);
      setFirstPage(piFirstPage);
      setLastPage(piLastPage);
      setCurrentPage(piCurrentPage);
      setRowsPerPage(piRowsPerPage);
      setUrl(psUrl);
      return printPageNo();
  }

  /**
   * buildOnePageNo: 单页.
   */
  private String buildOnePageNo(final String psPageFormat, final int piPage,
          final String psTitle, final String psUrl) {

      String ds_PageFormat = psPageFormat;

      if (ds_PageFormat.equals("")) {
          ds_PageFormat = "{page}";
      }

      // The current page is wrapped in bold, and further down it is left unlinked whatever URL is
      // passed.
      if (piPage == this.currentPage) { // 加粗显示当前页号
          ds_PageFormat = StringUtils.replace(ds_PageFormat,
                  "{page}", "<b>" + piPage + "</b>");
      } else {
          ds_PageFormat = StringUtils.replace(ds_PageFormat,
                  "{page}", String.valueOf(piPage));
      }

      ds_PageFormat = StringUtils.replace(ds_PageFormat,
              "{firstPage}", String.valueOf(this.firstPage));
      ds_PageFormat = StringUtils.replace(ds_PageFormat,
              "{lastPage}", String.valueOf(this.lastPage));

      String ds_Url = psUrl;
      ds_Url = StringUtils.replace(ds_Url, "{page}",
              String.valueOf(piPage));
      ds_Url = StringUtils.replace(ds_Url, "{firstPage}",
              String.valueOf(this.firstPage));
      ds_Url = StringUtils.replace(ds_Url, "{lastPage}",
              String.valueOf(this.lastPage));

      String ds_OnePageNo = "";
      if (piPage == this.currentPage) {
          ds_OnePageNo = ds_PageFormat; // 当前页号 不加链接
      } else {
          // An empty URL, which the callers pass for disabled navigation entries, yields unlinked
          // text.
          if (!ds_Url.equals("")) {
              ds_OnePageNo = "<a href=\"" + ds_Url + "\" title=\"" + psTitle + "\">"
                      + ds_PageFormat + "</a>";
          } else {
              ds_OnePageNo = ds_PageFormat;
          }
      }

      // Every entry ends with a space, which separates the entries in the joined output.
      ds_OnePageNo += " ";

      return ds_OnePageNo;

  }

}
