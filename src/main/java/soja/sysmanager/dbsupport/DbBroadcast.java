/*
 * Immutable announcement record that DbBroadcastManager creates from one DfcBroadcast row. user is
 * null when the publisher's id could not be resolved. top and used come from the stored "Y"/"N"
 * flags, and the constructor is protected, so instances are built within this package or by
 * subclasses.
 */
package soja.sysmanager.dbsupport;

import java.util.Date;

import soja.sysmanager.Broadcast;
import soja.sysmanager.User;

/**
 * 一条公告记录.
 */
public class DbBroadcast implements Broadcast {
	private static final long serialVersionUID = 1L;

	private String id;
	private User user;
	private String type;
	private String title;
	private String text;
	private String url;
	private String target;
	/**
	 * Parsed with a default of false, so a missing or unreadable isTop value means the
	 * announcement is not pinned.
	 */
	private boolean top;
	/**
	 * Parsed with a default of true, so a missing or unreadable isUsed value counts as active.
	 */
	private boolean used;
	private Date buildDate;

	protected DbBroadcast(String id, User user, String type, String title, String text, String url, String target,
			boolean top, boolean used, Date buildDate) {
		this.id = id;
		this.user = user;
		this.type = type;
		this.title = title;
		this.text = text;
		this.url = url;
		this.target = target;
		this.top = top;
		this.used = used;
		this.buildDate = buildDate;
	}

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getTarget() {
		return target;
	}

	public boolean isTop() {
		return top;
	}

	public boolean isUsed() {
		return used;
	}

	public Date getBuildDate() {
		return buildDate;
	}
}
