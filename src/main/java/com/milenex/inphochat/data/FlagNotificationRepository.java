/*
 * Reads and writes FlagNotification rows through one shared ORMLite DAO obtained when the class
 * loads. Beyond pass-through CRUD, it answers two kinds of question split by the flagged_type
 * column: flags on messages and flags on channels. List methods return rows by descending flag_id
 * with an optional row limit, and count methods run COUNT queries. Most queries narrow to a
 * channel_id only when one is given, while the two WithSpecified counts always include it. On
 * SQLException each query logs and returns null or 0.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class FlagNotificationRepository {

	private static final Logger logger = LoggerFactory.getLogger(FlagNotificationRepository.class);
	private static final FlagNotificationRepository instance = new FlagNotificationRepository();
	
	private RuntimeExceptionDao<FlagNotification, String> flagNotificationDao;
	
	private FlagNotificationRepository() {
		getConnection(ContextUtils.getContext());
	}
	
	public static FlagNotificationRepository getInstance() {
		return instance;
	}
	
	/**
	 * A failure to get the DAO is logged and leaves flagNotificationDao null.
	 */
	private void getConnection(Context  context) {
		DatabaseManager<DatabaseHelper> manager = new DatabaseManager<DatabaseHelper>();
		DatabaseHelper db = manager.getHelper(context);
		
		try {
			flagNotificationDao = db.getFlagNotificationsDao();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getConnection Error", e);
		}
		
	}
	
	public void create(FlagNotification flagNotification) {
		flagNotificationDao.create(flagNotification);
	}
	
	public void update(FlagNotification flagNotification) {
		flagNotificationDao.update(flagNotification);
	}
	
	public void delete(FlagNotification flagNotification) {
		flagNotificationDao.delete(flagNotification);
	}
	
	public List<FlagNotification> getAll() {
		return flagNotificationDao.queryForAll();
	}
	
	/**
	 * Exact match on flag_id. Returns null both when no row matches and on a query error.
	 */
	public FlagNotification getFlagNotificationByFlagId(String flagID) {
		FlagNotification flagNotification = null;
		try {
			QueryBuilder<FlagNotification, String> qb = flagNotificationDao.queryBuilder();
			qb.where().eq("flag_id", flagID);
			PreparedQuery<FlagNotification> pq = qb.prepare();
			flagNotification = flagNotificationDao.queryForFirst(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
		}
		return flagNotification;
	}

	/**
	 * Returns flags whose flagged_type is message, highest flag_id first. A non-null channelID
	 * adds a channel_id condition, and null means all channels. For example, (20, 5) yields at
	 * most 20 message flags of channel 5, while (0, null) yields every message flag.
	 */
	public List<FlagNotification> getFlagNotificationByMessages(int maxNotification, Integer channelID) {

		try {
			QueryBuilder<FlagNotification, String> qb = flagNotificationDao.queryBuilder();
			Where<FlagNotification, String> where = qb.where();
			// The two eq calls must be the arguments of and, so that and combines exactly those
			// two clauses into one AND condition.
			if (channelID != null) {
				where.and(where.eq("flagged_type", ChannelFlagExtension.FlaggedType.message),
						where.eq("channel_id", channelID));
			} else {
				qb.where().eq("flagged_type", ChannelFlagExtension.FlaggedType.message);
			}

			qb.orderBy("flag_id", false);
			// A value of zero skips limit entirely rather than limiting the result to zero rows.
			if(maxNotification != 0){
				qb.limit(maxNotification);
			}
			PreparedQuery<FlagNotification> pq = qb.prepare();

			return flagNotificationDao.query(pq);
		} catch (SQLException e) {

			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
		}
		return null;
	}
	
	/**
	 * Mirror of getFlagNotificationByMessages for flagged_type channel. It uses the same channel
	 * filter, the same descending flag_id order and the same rule that maxNotification 0 means no
	 * limit. Returns null on failure.
	 */
	public List<FlagNotification> getFlagNotificationByChannel(int maxNotification, Integer channelID) {

		try {
			QueryBuilder<FlagNotification, String> qb = flagNotificationDao.queryBuilder();
			Where<FlagNotification, String> where = qb.where();
			if (channelID != null) {
				where.and(where.eq("flagged_type", ChannelFlagExtension.FlaggedType.channel),
						where.eq("channel_id", channelID));
			} else {
				where.eq("flagged_type", ChannelFlagExtension.FlaggedType.channel);
			}

			qb.orderBy("flag_id", false);
			if(maxNotification != 0){
				qb.limit(maxNotification);
			}

			PreparedQuery<FlagNotification> pq = qb.prepare();
			return flagNotificationDao.query(pq);
		} catch (SQLException e) {

			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
		}
		return null;
	}

	/**
	 * Counts channel-type flags within channelID when one is given, or across all channels when it
	 * is null. Returns 0 on failure, which looks the same as having no flags.
	 */
	public long getCountOfNotificationChannel(Integer channelID) {
		try {
			QueryBuilder<FlagNotification, String> qb = flagNotificationDao.queryBuilder();
			Where<FlagNotification, String> where = qb.where();
			if (channelID != null) {
				where.and(where.eq("flagged_type", ChannelFlagExtension.FlaggedType.channel),
						where.eq("channel_id", channelID));
			} else {
				where.eq("flagged_type", ChannelFlagExtension.FlaggedType.channel);
			}
			// Calling setCountOf after the where clause is built keeps the filter, so the prepared
			// query returns a single count instead of rows.
			qb.setCountOf(true);

			PreparedQuery<FlagNotification> pq = qb.prepare();
			return flagNotificationDao.countOf(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketIDBroadcastID Message Error", e);
		}
		return 0;
	}

	/**
	 * Same as getCountOfNotificationChannel but counts message-type flags.
	 */
	public long getCountOfNotificationMessage(Integer channelID) {
		try {
			QueryBuilder<FlagNotification, String> qb = flagNotificationDao.queryBuilder();
			Where<FlagNotification, String> where = qb.where();
			if (channelID != null) {
				where.and(where.eq("flagged_type", ChannelFlagExtension.FlaggedType.message),
						where.eq("channel_id", channelID));
			} else {
				where.eq("flagged_type", ChannelFlagExtension.FlaggedType.message);
			}
			qb.setCountOf(true);

			PreparedQuery<FlagNotification> pq = qb.prepare();
			return flagNotificationDao.countOf(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketIDBroadcastID Message Error", e);
		}
		return 0;
	}

	/**
	 * Unlike getCountOfNotificationChannel, this always adds the channel_id condition, so a null
	 * channelID is passed to eq instead of the filter being dropped. count starts at 0 and keeps
	 * that value if the query throws.
	 */
	public long getCountOfNotificationChannelWithSpecifiedChannelId(Integer channelID) {

		long count = 0;

		try {
			QueryBuilder<FlagNotification, String> qb = flagNotificationDao.queryBuilder();
			Where<FlagNotification, String> where = qb.where();
			where.and(where.eq("flagged_type", ChannelFlagExtension.FlaggedType.channel),
					where.eq("channel_id", channelID));
			qb.setCountOf(true);

			PreparedQuery<FlagNotification> pq = qb.prepare();
			count = flagNotificationDao.countOf(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketIDBroadcastID Message Error", e);
		}
		return count;
	}

	/**
	 * Message-type counterpart of getCountOfNotificationChannelWithSpecifiedChannelId. It has the
	 * same always-present channel_id condition and returns 0 on failure.
	 */
	public long getCountOfNotificationMessageWithSpecifiedID(Integer channelID) {

		long count = 0;
		try {
			QueryBuilder<FlagNotification, String> qb = flagNotificationDao.queryBuilder();
			Where<FlagNotification, String> where = qb.where();
			where.and(where.eq("flagged_type", ChannelFlagExtension.FlaggedType.message),
					where.eq("channel_id", channelID));
			qb.setCountOf(true);

			PreparedQuery<FlagNotification> pq = qb.prepare();
			count = flagNotificationDao.countOf(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketIDBroadcastID Message Error", e);
		}
		return count;
	}

}
