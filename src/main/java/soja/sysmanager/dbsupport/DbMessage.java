/*
 * Holds one user message stored in the DfcUserMessage table. There are three ways to create one. A
 * new outgoing message is filled from the sender, the recipient and the factory, then inserted
 * under a freshly generated GUID. A message loaded by id is first updated to isRead 'N', then
 * selected by owner and id. A message built from a preloaded result set is found by scanning for
 * the matching id and gets no text. set() changes the editable fields in memory and writes them
 * back with an update keyed on the id. Each database method opens its own statement and closes it
 * in a finally block.
 */
package soja.sysmanager.dbsupport;

import java.sql.Date;
import java.sql.SQLException;

import soja.base.RandomStrg;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.UnsupportedConversionException;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

/**
 * 与消息相关的信息的JavaBean.
 */
public class DbMessage implements Message {
	private static final long serialVersionUID = 7187288136240265576L;

	/**
	 * Empty until an insert assigns a GUID or a constructor stores the normalized id.
	 */
	private String messageId = "";

	/**
	 * Owner of the row; loadFromDb selects by this together with the id.
	 */
	private String userId;

	private String systemId;

	private String systemName;

	private MessageModual modual;

	private String fromUserId;

	private String fromUserName;

	private String toUserId;

	private String toUserName;

	private Date buildDate;

	private MessageBox box;

	private MessageRead read;

	private String subject;

	private String action;

	/**
	 * Null for messages built from a result set; only loadFromDb and the creating constructor fill
	 * it.
	 */
	private String text;

	private SysManagerFactory factory;

	public DbMessage() {
	}

	/**
	 * Builds a new outgoing message and writes it immediately. The box is always SEND. The id is
	 * assigned during the insert, and insert errors are thrown, so no object exists without its row.
	 */
	protected DbMessage(MessageModual modual, User fromUser, User toUser,
			String subject, String action, String text,
			SysManagerFactory factory) throws UnauthorizedException {
		this.factory = factory;

		this.userId = fromUser.getUserId();
		this.systemId = this.factory.getSystemInfo().getSystemId();
		this.systemName = this.factory.getSystemInfo().getSystemName();

		this.modual = modual;

		this.fromUserId = fromUser.getUserId();
		this.fromUserName = fromUser.getUserName();

		this.toUserId = toUser.getUserId();
		this.toUserName = toUser.getUserName();

		this.box = MessageBox.SEND;

		this.subject = subject;

		this.action = action;

		this.text = text;

		// Must run last, because insertIntoDb reads every field assigned above, including
		// modual.getId() and box.getValue().
		insertIntoDb();
	}

	/**
	 * A null id is rejected up front. Otherwise the id is upper-cased and trimmed before the
	 * lookup, so " ab1 " is stored and queried as "AB1".
	 */
	protected DbMessage(User user, String messageId, SysManagerFactory factory)
			throws UnauthorizedException, MessageNotFoundException {
		if (messageId == null) {
			throw new MessageNotFoundException();
		}

		this.messageId = messageId.toUpperCase().trim();

		this.factory = factory;

		this.userId = user.getUserId();

		loadFromDb();
	}

	/**
	 * Scans the given rows from the start and copies the first row whose "id" equals the messageId
	 * argument as passed. If no row matches, only messageId, factory and userId are set and
	 * everything else stays null. Column lookup or conversion errors become
	 * MessageNotFoundException.
	 */
	protected DbMessage(User user, String messageId,
			DbResultSet dbrsMessage, SysManagerFactory factory)
			throws UnauthorizedException, MessageNotFoundException {
		try {
			if (messageId == null) {
				throw new MessageNotFoundException();
			}

			this.messageId = messageId.toUpperCase().trim();

			this.factory = factory;

			this.userId = user.getUserId();

			dbrsMessage.beforeFirst();
			while (dbrsMessage.next()) {
				if (StringUtils.equals(dbrsMessage.getRow().getString("id"),
						messageId)) {
					// Overwrites the caller's user id with the row's owner.
					this.userId = dbrsMessage.getRow().getString("userId");
					this.systemId = dbrsMessage.getRow().getString("system");
					this.systemName = dbrsMessage.getRow().getString(
							"systemName");

					this.modual = MessageModual.parse(dbrsMessage.getRow()
							.getString("modual"), dbrsMessage.getRow()
							.getString("modualName"));

					this.fromUserId = dbrsMessage.getRow().getString(
							"fromUserId");
					this.fromUserName = dbrsMessage.getRow().getString(
							"fromUserName");

					this.toUserId = dbrsMessage.getRow().getString("toUserId");
					this.toUserName = dbrsMessage.getRow().getString(
							"toUserName");

					this.buildDate = dbrsMessage.getRow().getDate("buildDate");

					this.box = MessageBox.parse(dbrsMessage.getRow().getString(
							"box"));

					this.read = MessageRead.parse(dbrsMessage.getRow()
							.getString("isRead"));

					this.subject = dbrsMessage.getRow().getString("subject");

					this.action = dbrsMessage.getRow().getString("action");

					// Always null here, even if the row carries text.
					this.text = null;

					return;
				}
			}
		} catch (NoSuchColumnException e) {
			throw new MessageNotFoundException(e.getMessage());
		} catch (UnsupportedConversionException e) {
			throw new MessageNotFoundException(e.getMessage());
		}
	}

	public String getMessageId() {
		return this.messageId;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getSystemId() {
		return this.systemId;
	}

	public String getSystemName() {
		return this.systemName;
	}

	public MessageModual getModual() {
		return this.modual;
	}

	public String getFromUserId() {
		return this.fromUserId;
	}

	public String getFromUserName() {
		return this.fromUserName;
	}

	public String getToUserId() {
		return this.toUserId;
	}

	public String getToUserName() {
		return this.toUserName;
	}

	public Date getBuildDate() {
		return this.buildDate;
	}

	public MessageBox getBox() {
		return this.box;
	}

	public MessageRead getRead() {
		return this.read;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getAction() {
		return this.action;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Changes modual, recipient, subject, action and text in memory before writing, so if saveToDb
	 * throws, the object already holds the new values. The sender, box and read state are left as
	 * they were.
	 */
	public boolean set(MessageModual modual, User toUser, String subject,
			String action, String text) throws UnauthorizedException {
		this.modual = modual;

		this.toUserId = toUser.getUserId();
		this.toUserName = toUser.getUserName();

		this.subject = subject;

		this.action = action;

		this.text = text;

		return saveToDb();
	}

	public String toString() {
		return this.messageId;
	}

	/**
	 * Runs the read-flag update before the select, so the loaded read value reflects the 'N' just
	 * written. Zero selected rows, column errors and connection failures are all logged and
	 * converted into MessageNotFoundException.
	 */
	private void loadFromDb() throws MessageNotFoundException {
		DbStatement dbs = null;

		try {
			dbs = DbResource.createSysDbConnection().createDbStatement();

			String loadSql = "Select * From DfcUserMessage Where userId = ? And Id = ?";

			// Matches on Id only, with no userId condition, unlike the select below.
			String updateReadSql = "Update DfcUserMessage Set isRead = 'N' Where Id = ?";

			dbs.setPstmt(updateReadSql);
			dbs.setString(1, this.messageId);
			dbs.executeUpdate();

			dbs.setPstmt(loadSql);
			dbs.setString(1, this.userId);
			dbs.setString(2, this.messageId);

			DbResultSet dbrs = dbs.executeDbQuery();
			if (dbrs.getRowCount() <= 0) {
				throw new MessageNotFoundException("无法从数据库中获取用户信息.");
			}

			// Values come from the current row via getRow(); the owner read here replaces the one
			// passed in.
			this.userId = dbrs.getRow().getString("userId");
			this.systemId = dbrs.getRow().getString("system");
			this.systemName = dbrs.getRow().getString("systemName");

			this.modual = MessageModual.parse(dbrs.getRow().getString("modual"),
					dbrs.getRow().getString("modualName"));

			this.fromUserId = dbrs.getRow().getString("fromUserId");
			this.fromUserName = dbrs.getRow().getString("fromUserName");

			this.toUserId = dbrs.getRow().getString("toUserId");
			this.toUserName = dbrs.getRow().getString("toUserName");

			this.buildDate = dbrs.getRow().getDate("buildDate");

			this.box = MessageBox.parse(dbrs.getRow().getString("box"));

			this.read = MessageRead.parse(dbrs.getRow().getString("isRead"));

			this.subject = dbrs.getRow().getString("subject");

			this.action = dbrs.getRow().getString("action");

			this.text = dbrs.getRow().getString("text");
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(loadFromDb)!", sqle);
			throw new MessageNotFoundException(sqle.getMessage());
		} catch (NoSuchColumnException e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(loadFromDb): 不可知的列类型!", e);
			throw new MessageNotFoundException(new StringBuffer("不可知的列类型! ")
					.append(e.getMessage()).toString());
		} catch (UnsupportedConversionException e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(loadFromDb): 不可知的列类型!", e);
			throw new MessageNotFoundException(new StringBuffer("无法转换类型! ")
					.append(e.getMessage()).toString());
		} catch (UnauthorizedException e) {
			SojaLog.log(SojaLevel.WARNING, "无法产生数据库连接(loadFromDb)!", e);
			throw new MessageNotFoundException(new StringBuffer("无法转换类型! ")
					.append(e.getMessage()).toString());
		} finally {
			if (dbs != null) {
				dbs.close();
			}
		}
	}

	/**
	 * Generates the GUID just before binding, so messageId changes only when an insert is
	 * attempted. Bind positions 1 to 14 follow the column list with buildDate and isRead skipped.
	 * SQLException becomes UnauthorizedException, and a connection failure is logged and rethrown
	 * as is.
	 */
	private void insertIntoDb() throws UnauthorizedException {
		DbStatement dbs = null;

		try {
			dbs = DbResource.createSysDbConnection().createDbStatement();

			// SysDate is evaluated by the database and isRead is written as the literal 'Y'. The
			// buildDate field of this object is not filled by the insert.
			String insertSql = "Insert Into DfcUserMessage(id, userId, system, systemName, modual, modualName, fromUserId, fromUserName, toUserId, toUserName, buildDate, box, isRead, subject, action, text)"
					+ "Values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, SysDate, ?, 'Y', ?, ?, ?)";

			dbs.setPstmt(insertSql);

			this.messageId = RandomStrg.getGUID();
			dbs.setString(1, this.messageId);
			dbs.setString(2, this.userId);
			dbs.setString(3, this.systemId);
			dbs.setString(4, this.systemName);
			dbs.setString(5, this.modual.getId());
			dbs.setString(6, this.modual.getName());
			dbs.setString(7, this.fromUserId);
			dbs.setString(8, this.fromUserName);
			dbs.setString(9, this.toUserId);
			dbs.setString(10, this.toUserName);
			dbs.setString(11, this.box.getValue());
			dbs.setString(12, this.subject);
			dbs.setString(13, this.action);
			dbs.setString(14, this.text);

			dbs.executeUpdate();
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(insertIntoDb)!", sqle);
			throw new UnauthorizedException(sqle.getMessage());
		} catch (UnauthorizedException e) {
			SojaLog.log(SojaLevel.WARNING, "无法产生数据库连接(insertIntoDb)!", e);
			throw e;
		} finally {
			if (dbs != null) {
				dbs.close();
			}
		}
	}

	/**
	 * Rewrites the seven editable columns for this id. The result is true whenever executeUpdate
	 * returns zero or more, so an update that matches no row still reports true. SQLException
	 * becomes UnauthorizedException carrying the driver message.
	 */
	private boolean saveToDb() throws UnauthorizedException {
		boolean result = false;

		String sql = "Update DfcUserMessage Set modual = ?, modualName = ?, toUserId = ?, toUserName = ?, subject = ?, action = ?, text = ? Where Id = ?";

		DbStatement dbs = null;
		try {
			dbs = DbResource.createSysDbConnection().createDbStatement();

			dbs.setPstmt(sql);

			dbs.setString(1, this.modual.getId());
			dbs.setString(2, this.modual.getName());

			dbs.setString(3, this.toUserId);
			dbs.setString(4, this.toUserName);

			dbs.setString(5, this.subject);
			dbs.setString(6, this.action);
			dbs.setString(7, this.text);

			dbs.setString(8, this.messageId);
			result = (dbs.executeUpdate() >= 0);
		} catch (SQLException e) {
			throw new UnauthorizedException(new StringBuffer("无法写信息表!(")
					.append(e.getMessage()).append(")").toString());
		} finally {
			if (dbs != null) {
				dbs.close();
			}
		}

		return result;
	}
}
