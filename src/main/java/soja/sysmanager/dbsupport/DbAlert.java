/*
 * Immutable alert built by DbAlertManager.getAlerts after its placeholders have been filled in.
 * The constructor is protected, so instances come from this package or from subclasses. show is
 * false only when the user has saved the flag "0" for this alert name.
 */
package soja.sysmanager.dbsupport;

import soja.sysmanager.Alert;

/**
 * 用户的一条警告信息, 文本中的占位符已经替换.
 */
public class DbAlert implements Alert {
	private static final long serialVersionUID = 1L;

	private String alertName;
	private boolean show;
	private String alertText;
	private String alertUrl;
	private String alertTarget;

	protected DbAlert(String alertName, boolean show, String alertText, String alertUrl, String alertTarget) {
		this.alertName = alertName;
		this.show = show;
		this.alertText = alertText;
		this.alertUrl = alertUrl;
		this.alertTarget = alertTarget;
	}

	public String getAlertName() {
		return alertName;
	}

	public boolean isShow() {
		return show;
	}

	public String getAlertText() {
		return alertText;
	}

	public String getAlertUrl() {
		return alertUrl;
	}

	public String getAlertTarget() {
		return alertTarget;
	}
}
