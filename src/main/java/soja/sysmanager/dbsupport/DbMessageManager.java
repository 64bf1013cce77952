/*
 * Stores, lists, counts, deletes and delivers per-user messages in the DfcUserMessage table
 * through prepared DbStatement calls. Each database method opens its own statement on the system
 * connection and closes it in finally. SQL failures are logged and rethrown as
 * UnauthorizedException. Sending copies a box 'S' row into a new recipient row in box 'R', then
 * moves the original to box 'T'. Building or loading a single message is left to DbMessage, which
 * always receives the shared factory.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import soja.base.RandomStrg;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.UnsupportedConversionException;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageManager;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

/**
 * This class implements database support for MessageManager.
 * 
 * 
 * 
 * @see soja.sysmanager.MessageManager
 */
public class DbMessageManager implements MessageManager
{
	/**
	 * Passed unchanged to every DbMessage this manager constructs.
	 */
	private SysManagerFactory factory;

	public DbMessageManager(SysManagerFactory factory)
	{
		this.factory=factory;
	}
/**
 * {@inheritDoc}
 */
	public Message createMessage(MessageModual modual, User fromUser, User toUser, String subject, String action, String text)	throws UnauthorizedException
	{
		// No database work happens here; the new DbMessage is built from the given fields and the
		// factory.
		return new DbMessage(modual,fromUser,toUser,subject,action,text,factory);
	}
/**
 * {@inheritDoc}
 */
	public Message getMessage(User user, String messageId) throws MessageNotFoundException,UnauthorizedException
	{
		Message newMessage=null;
		try
		{
			newMessage=new DbMessage(user,messageId,factory);
		}
		catch(MessageNotFoundException e)
		{
			// A lookup miss reaches callers as UnauthorizedException, with the original message
			// text appended.
			throw new UnauthorizedException("消息无法找到!\n\n"+e.getMessage());
		}
		return newMessage;
	}
/**
 * {@inheritDoc}
 */
	public void deleteMessage(User user,Message message) throws UnauthorizedException
	{
		DbStatement dbs=null;
		try
		{
			dbs=DbResource.createSysDbConnection().createDbStatement();
			String ds_DeleteSql="Delete From DfcUserMessage Where id = ?";
			String ds_UpdateSql="Update DfcUserMessage Set box = 'U' Where id = ?";
			// The box comes from the passed Message object, not from the table. A message already
			// in RECYCLED is deleted for good; any other is moved to box 'U', the rows
			// deleteRecycledMessages later removes.
			if(message.getBox().equals(MessageBox.RECYCLED))
			    dbs.setPstmt(ds_DeleteSql);
		    else
		    	dbs.setPstmt(ds_UpdateSql);
			dbs.setString(1,message.getMessageId());
			dbs.executeUpdate();
		}
		catch(SQLException sqle)
		{
			SojaLog.log(SojaLevel.WARNING,"执行语句出错!",sqle);
			throw new UnauthorizedException(sqle.getMessage());
		}
		finally
		{
			if(dbs!=null)
				dbs.close();
		}
	}
/**
 * {@inheritDoc}
 */
	public void deleteRecycledMessages(User user) throws UnauthorizedException
	{
		DbStatement dbs=null;
		try
		{
			dbs=DbResource.createSysDbConnection().createDbStatement();
			// Only rows owned by this user's id are removed; if the user has no such rows, nothing
			// changes and no error is raised.
			String ds_DeleteSql="Delete From DfcUserMessage Where box = 'U' and userid = ?";
			dbs.setPstmt(ds_DeleteSql);
			dbs.setString(1,user.getUserId());
			dbs.executeUpdate();
		}
		catch(SQLException sqle)
		{
			SojaLog.log(SojaLevel.WARNING,"执行语句出错!",sqle);
			throw new UnauthorizedException(sqle.getMessage());
		}
		finally
		{
			if(dbs!=null)
				dbs.close();
		}
	}
	
 /**
  *  Copy a message from the sent box into the recipient's inbox
  *  and mark the original as sent.
  */

public void sendMessage(User user, Message message) throws UnauthorizedException
{
	// The recipient copy's id is created up front and written into the INSERT text as a literal.
	String dsNewMessageId=RandomStrg.getGUID();
	DbStatement dbs=null;
	// Every failure here, including the missing-row case below, is logged and rethrown, so callers
	// see that nothing was delivered.
	try
	{
		//copy a message from the sent box to the recipient
		dbs=DbResource.createSysDbConnection().createDbStatement();
		// The body is read first and then bound as parameter 1 of the INSERT, instead of being
		// copied column-to-column like the other fields.
		String dsSelectSql="Select text From DfcUserMessage Where id = ?";
		// The copy keeps the original's fields but takes the new id, sets userId to toUserId so
		// the row belongs to the recipient, and sets box 'R' and isRead 'Y'; the WHERE clause
		// copies nothing unless the source row is still in box 'S'.
		String dsInsertSql="Insert Into DfcUserMessage"+
			              "(id, userId, system, systemName, modual, modualName, fromUserId, fromUserName, "+
						  "toUserId, toUserName, buildDate, box, isRead, subject, action, text) "+
						  "Select '"+dsNewMessageId+"', toUserId, system, systemName, modual, "+
						  "modualName, fromUserId, fromUserName, toUserId, toUserName, "+
						  "buildDate, 'R', 'Y', subject, action, ? "+
						  "From DfcUserMessage Where box = 'S' and id = ?";
		String dsModifySql="Update DfcUserMessage Set box = 'T' Where id = ?";
		dbs.setPstmt(dsSelectSql);
		dbs.setString(1,message.getMessageId());
		DbResultSet dbrs=dbs.executeDbQuery();
		if(dbrs.getRowCount() <= 0)
			throw new UnauthorizedException("无法从数据库中获取用户信息.");
		String dsText=dbrs.getRow().getString("text");
		dbs.setPstmt(dsInsertSql);
		dbs.setString(1,dsText);
		dbs.setString(2,message.getMessageId());
		// No row copied means the message is no longer in box 'S'.
		if(dbs.executeUpdate() <= 0)
			throw new UnauthorizedException("消息不在发件箱中.");
		// Reached only after the INSERT reported at least one copied row, so the original moves to
		// 'T' only once a copy exists.
		dbs.setPstmt(dsModifySql);
		dbs.setString(1,message.getMessageId());
		dbs.executeUpdate();
	}
	catch(SQLException sqle)
	{
		SojaLog.log(SojaLevel.WARNING,"执行语句出错(sendMessage)!",sqle);
		throw new UnauthorizedException(sqle.getMessage());
	}
	catch(Exception e)
	{
		// This also catches the UnauthorizedException thrown inside the try, so it is logged here
		// and rethrown with the same message.
		SojaLog.log(SojaLevel.WARNING,"执行语句出错(sendMessage)!",e);
		throw new UnauthorizedException(e.getMessage());
	}
	finally
	{
		if(dbs!=null)
			dbs.close();
	}
}
/**
 * {@inheritDoc}
 */
	public int getMessageCount(User user, MessageBox box, MessageModual modual, MessageRead read) throws UnauthorizedException
	{
		DbStatement dbs=null;
		try
		{
			dbs=DbResource.createSysDbConnection().createDbStatement();
			String ds_Sql="Select Count(*) From DfcUserMessage Where userId = ? And box = ?";
			// Both read and modual must be non-null. With read ALL and a specific modual, the SQL
			// ends "And modual = ?" bound at index 3; with both specific, isRead is index 3 and
			// modual index 4.
			if(!read.equals(MessageRead.ALL))
				ds_Sql+=" And isRead = ?";
			if(!modual.equals(MessageModual.ALL))
				ds_Sql+=" And modual = ?";
			dbs.setPstmt(ds_Sql);
			dbs.setString(1,user.getUserId());
			dbs.setString(2,box.getValue());
			if(!read.equals(MessageRead.ALL))
				dbs.setString(3,read.getValue());
			// the modual parameter follows the optional isRead parameter
			if(!modual.equals(MessageModual.ALL))
				dbs.setString(read.equals(MessageRead.ALL)?3:4,String.valueOf(modual.getId()));
			DbResultSet dbrs=dbs.executeDbQuery();
			if(dbrs.getRowCount() <= 0)
				throw new UnauthorizedException("无法从数据库中获取消息信息.");
			// The count is the first column of the single aggregate row.
			return dbrs.getRow().getInt(1);
		}
		catch(SQLException sqle)
		{
			SojaLog.log(SojaLevel.WARNING,"执行语句出错(loadFromDb)!",sqle);
			throw new UnauthorizedException(sqle.getMessage());
		}
		catch(NoSuchColumnException e)
		{
			SojaLog.log(SojaLevel.WARNING,"执行语句出错(getOfficePermission): 不可知的列类型!",e);
			throw new UnauthorizedException("不可知的列类型! "+e.getMessage());
		}
		catch(UnsupportedConversionException e)
		{
			SojaLog.log(SojaLevel.WARNING,"执行语句出错(getOfficePermission): 不可知的列类型!",e);
			throw new UnauthorizedException("不可知的列类型! "+e.getMessage());
		}
		finally
		{
			if(dbs!=null)
				dbs.close();
		}
	}
/**
 * {@inheritDoc}
 */
	public List getMessages(User user, MessageBox box, MessageModual modual) throws UnauthorizedException
	{
		DbStatement dbs=null;
		List dv=new ArrayList();
		try
		{
			dbs=DbResource.createSysDbConnection().createDbStatement();
			// A null modual is treated the same as MessageModual.ALL, so no module filter is
			// added.
			String ds_Sql="Select * From DfcUserMessage Where userId = ? And box = ?";
			if(modual!=null && !modual.equals(MessageModual.ALL))
				ds_Sql+=" And modual = ?";
			dbs.setPstmt(ds_Sql);
			dbs.setString(1,user.getUserId());
			dbs.setString(2,box.getValue());
			if(modual!=null && !modual.equals(MessageModual.ALL))
				dbs.setString(3,String.valueOf(modual.getId()));
			DbResultSet dbrs=dbs.executeDbQuery();
			// The first pass collects every id from the result set; the array is sized from
			// getRowCount, so it is zero-length for an empty box.
			String[] ls_Ids=new String[dbrs.getRowCount()];
			int i=0;
			while(dbrs.next())
			{
				ls_Ids[i]=dbrs.getRow().getString("Id");
				i++;
			}
			for(i=0;i<ls_Ids.length;i++)
			{
				try
				{
					// The same result set is passed to each DbMessage. Any id that raises
					// MessageNotFoundException is skipped silently, so the list can be shorter
					// than the row count.
					Message message=new DbMessage(user,ls_Ids[i],dbrs,factory);
					dv.add(message);
				}
				catch(MessageNotFoundException e)
				{
				}
			}
			// Ids are added in result-set order; an empty box returns an empty list, never null.
			return dv;
		}
		catch(SQLException sqle)
		{
			SojaLog.log(SojaLevel.WARNING,"执行语句出错(loadFromDb)!",sqle);
			throw new UnauthorizedException(sqle.getMessage());
		}
		catch(NoSuchColumnException e)
		{
			SojaLog.log(SojaLevel.WARNING,"执行语句出错(getOfficePermission): 不可知的列类型!",e);
			throw new UnauthorizedException("不可知的列类型! "+e.getMessage());
		}
		finally
		{
			if(dbs!=null)
				dbs.close();
		}
	}	
}
