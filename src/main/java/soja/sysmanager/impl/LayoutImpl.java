/*
 * Mutable holder for one home-page layout block with the Layout properties: id, title, grid start
 * row and column with row and column spans, width and height as strings, border type, class name,
 * a used flag and a setup URL. Each getter returns its field and each setter stores the value
 * without checks.
 */
package soja.sysmanager.impl;

import soja.sysmanager.Layout;

/**
 * 主页布局。
 */
public class LayoutImpl implements Layout {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/**
	 * Grid positions and spans are plain ints with no range check. A new instance starts at zero
	 * for all four, and with used false.
	 */
	private int startRow;
	private int startCol;
	private int rowSpan;
	private int colSpan;
	private String width;
	private String height;
	private String borderType;
	private String className;
	private boolean used;
	private String setupUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getStartCol() {
		return startCol;
	}

	public void setStartCol(int startCol) {
		this.startCol = startCol;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getBorderType() {
		return borderType;
	}

	public void setBorderType(String borderType) {
		this.borderType = borderType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public String getSetupUrl() {
		return setupUrl;
	}

	public void setSetupUrl(String setupUrl) {
		this.setupUrl = setupUrl;
	}
}
