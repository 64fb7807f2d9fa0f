/*
 * Wraps one ORMLite DAO for Message rows behind an eagerly built singleton and exposes the app's
 * message lookups, unread and failure counters, bulk updates and deletes. Most readers follow the
 * same path: build a QueryBuilder, add a Where that usually pins the active account from Cache
 * plus the conversation columns, prepare it and run query, queryForFirst or countOf. One-to-one
 * chats are rows with a user_id and null group_id and channel_id, group rows carry group_id, and
 * channel rows carry channel_id. Broadcast cleanup and filtering call into BroadcastRepository,
 * and channel filters embed sub-queries from ChannelsRepository. Two raw SQLite queries compare
 * each row's timestamp with the interval_timeout resource to split pending sends from timed-out
 * ones, and most methods log failures and return null or 0 instead of throwing.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.messagetask.QueuePendingTask;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Singleton repository; every method goes through the single messageDao field, so all callers of
 * getInstance() share one DAO.
 */
public class MessageRepository {

    /**
     * ORMLite DAO with String ids. As a RuntimeExceptionDao, its own query, count, create, update
     * and delete calls throw unchecked exceptions, so the catch (SQLException) blocks below only
     * see failures raised while building or preparing a statement. It stays unset if getMessageDao
     * fails in getConnection.
     */
    private RuntimeExceptionDao<Message, String> messageDao;

    /**
     * Created during class initialisation, so ContextUtils.getContext() must already return a
     * usable Context before any code first touches MessageRepository.
     */
    private static final MessageRepository instance = new MessageRepository();

    private static final Logger logger = LoggerFactory.getLogger(MessageRepository.class);

    /**
     * Private so that instance is the only object; the DAO is opened straight away rather than on
     * first use.
     */
    private MessageRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static MessageRepository getInstance() {
        return instance;
    }

    /**
     * Gets the DatabaseHelper through a new DatabaseManager and takes its Message DAO; a
     * SQLException is logged and swallowed, so construction still finishes.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<DatabaseHelper>();
        DatabaseHelper db = manager.getHelper(context);
        try {
            messageDao = db.getMessageDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getConnection Error", e);
        }
    }

    /**
     * Hands out a fresh builder on the shared DAO for callers that compose their own Message
     * queries or sub-queries.
     */
    public QueryBuilder<Message, String> getMessageRepo() {
        return messageDao.queryBuilder();
    }

    public void create(Message message) {
        this.messageDao.create(message);
    }

    public void update(Message message) {
        this.messageDao.update(message);
    }

    /**
     * Removes a message and, for a broadcast, also removes the shared Broadcast record once its
     * last copy goes. getMessageByPacketIDBroadcastID runs before the row is deleted, so a size of
     * 1 means this is the only broadcast row left for the packet id in the active account. If
     * three broadcast rows share a packet id, deleting one or two of them keeps the Broadcast, and
     * deleting the third also deletes it. The Broadcast is looked up by the message's packet id.
     */
    public void delete(Message message) {
        // Runs first, with the packet id, so the pending-task queue gets the id before any row is
        // touched.
        QueuePendingTask.getInstance().interruptBlockingQueue(message.getPacketID());
        if (message.getBroadcast()) {
            List<Message> listMessage = getMessageByPacketIDBroadcastID(message.getPacketID());
            if (listMessage.size() == 1) {
                Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(message.getPacketID());
                if (broadcast != null) {
                    BroadcastRepository.getInstance().delete(broadcast);
                }
            }
        }
        // The message row goes last so that the broadcast count above still included it.
        messageDao.delete(message);
    }

    public List<Message> getAll() {
        return messageDao.queryForAll();
    }

    /**
     * Returns the whole one-to-one conversation with a user, oldest first. Requiring null group_id
     * and channel_id keeps that user's group and channel messages out. It is not limited to the
     * active account, and it returns null if the query cannot be built.
     */
    public List<Message> getMessageSinglechat(Integer userID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("user_id", userID), where.isNull("group_id"), where.isNull("channel_id"));
            queryBuilder.orderBy("timestamp", true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageSinglechat Message Error", e);
        }
        return list;
    }

    /**
     * Loads one page of a one-to-one chat. page goes straight into limit, so it is the number of
     * newest rows returned, not a page index. With page = 40, the 40 most recent rows come back,
     * newest first. Packet ids returned by BroadcastRepository.getEmptyBroadcast() are filtered
     * out with NOT IN.
     */
    public List<Message> getMessageSingleChatByPage(Integer userID, Long page) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("user_id", userID), where.isNull("group_id"), where.isNull("channel_id"), where.notIn("packet_id", BroadcastRepository.getInstance().getEmptyBroadcast()));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.limit(page);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageSinglechat Message Error", e);
        }
        return list;
    }

    /**
     * Counts the rows that getMessageSingleChatByPage can reach, using the same filter including
     * the getEmptyBroadcast exclusion. Because the two match, once page reaches this count the
     * paged query has returned every matching row. It returns 0 when building fails.
     */
    public long getMessageSingleChatSize(Integer userID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("user_id", userID), where.isNull("group_id"), where.isNull("channel_id"),
                    where.notIn("packet_id", BroadcastRepository.getInstance().getEmptyBroadcast()));
            queryBuilder.orderBy("timestamp", false);
            // setCountOf(true) turns the builder into a SELECT COUNT statement, which countOf
            // needs. The orderBy does not change the count.
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageSinglechat Message Error", e);
        }
        return size;
    }

    /**
     * Runs a query the caller prepared and drops each broadcast row whose Broadcast record has an
     * empty body. Non-broadcast rows, and broadcast rows without a Broadcast record, are kept.
     * Rows are removed through the Iterator, so the list can shrink while it is walked without a
     * ConcurrentModificationException. Each broadcast row costs one extra BroadcastRepository
     * lookup.
     */
    public List<Message> getMessageNonNullBroadcast(PreparedQuery<Message> preparedQuery) {
        List<Message> messageList = messageDao.query(preparedQuery);
        Iterator<Message> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            if (message.getBroadcast()) {
                Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(message.getPacketID());
                // Comparing with an empty string matches only an empty body, so a broadcast with
                // any text stays in the list.
                if (broadcast != null && broadcast.getBody().equalsIgnoreCase("")) {
                    iterator.remove();
                }
            }
        }
        return messageList;
    }

    /**
     * Collects media attachments with one raw SQL statement over Message LEFT JOIN Broadcast, on
     * packet_id = broadcast_id. A row qualifies in one of two ways. It can be a broadcast row with
     * empty text. Or its text contains </transfer> with no document or video type, and it either
     * has no audio type or its Broadcast body contains </transfer>. Each non-null id narrows the
     * result, and with all three null, attachments from every conversation and account are
     * returned.
     */
    public List<Message> getMessageAttachments(Integer userId, Integer groupId, Integer channelId) {
        List<Message> results = null;
        try {
            // The base condition is wrapped in its own outer parentheses, so the AND clauses
            // appended below apply to all of it rather than binding only to the last OR branch.
            StringBuilder rawQuery = new StringBuilder("SELECT  a.* FROM Message a LEFT JOIN Broadcast b on a.packet_id = b.broadcast_id " +
                    "where ((broadcast = 1 and text = \"\") or (text like '%</transfer>%' and text not like '%<type>document</type>%' and text not like '%<type>video</type>%' " +
                    "and (text not like '%<type>audio</type>%' or b.body like '%</transfer>%')))");
            // Ids are appended as literal integers. For example, userId = 7 with the others null
            // ends the statement with "AND user_id = 7 group by packet_id order by delay_timestamp
            // ASC".
            if (userId != null) {
                rawQuery.append(" AND user_id = ");
                rawQuery.append(userId);
            }
            if (groupId != null) {
                rawQuery.append(" AND group_id = ");
                rawQuery.append(groupId);
            }
            if (channelId != null) {
                rawQuery.append(" AND channel_id = ");
                rawQuery.append(channelId);
            }
            // Grouping by packet_id leaves one row per packet, so a packet stored under several
            // rows shows once. The list then runs from the oldest delay_timestamp.
            rawQuery.append(" group by packet_id order by delay_timestamp ASC");
            String query = rawQuery.toString();
            // getRawRowMapper maps each raw row onto a Message by the DAO's column names. The
            // select is limited to a.*, so only Message columns reach the mapper.
            GenericRawResults<Message> rawResults = messageDao.queryRaw(query, messageDao.getRawRowMapper());
            results = rawResults.getResults();
            return results;
        } catch (Exception e) {
            // Catches every Exception, not only SQLException, so failures in the raw query or the
            // row mapping also end in a logged error and a null result.
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageAttachments Error", e);

        }
        return results;
    }

    /**
     * Uses the same paging rule as the one-to-one version: page is the number of newest group rows
     * returned. Neither account nor broadcast filtering is applied.
     */
    public List<Message> getMessageGroupChatByPage(Integer groupID, Long page) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("group_id", groupID);
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.limit(page);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageSinglechat Message Error", e);
        }
        return list;
    }

    /**
     * Returns the total row count for a group over the same filter as getMessageGroupChatByPage,
     * so paging can stop once the loaded count reaches it.
     */
    public long getMessageGroupChatSize(Integer groupID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("group_id", groupID);
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            // recalculate the total number of rows
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageSinglechat Message Error", e);
        }
        return size;
    }

    /**
     * Returns the newest message of a one-to-one chat in the active account. It is null when the
     * chat is empty or the query fails. queryForFirst returns only the first row of the descending
     * timestamp order.
     */
    public Message getLastMessage(Integer userID) {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("user_id", userID), where.isNull("group_id"), where.isNull("channel_id"),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            // return the first element in the query
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getSingleThread Message Error", e);
        }
        return message;
    }

    /**
     * Returns one entry per group the active account has messages in. Only group_id is requested
     * by distinct().selectColumns, so the returned Message objects are meant to be read for their
     * group id.
     */
    public List<Message> getGroupThread() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.isNotNull("group_id"), where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.distinct().selectColumns("group_id");
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getGroupThread Message Error", e);
        }

        return list;
    }

    /**
     * Returns unread incoming messages from one user in the active account's one-to-one chat,
     * newest first.
     */
    public List<Message> getNotReadMessage(Integer userID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.isNull("group_id"), where.isNull("channel_id"), where.eq("read", false), where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("user_id", userID));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getNotReadMessage Message Error", e);
        }
        return list;
    }

    /**
     * Looks up several messages by packet id within the active account using one IN clause. A
     * packet id can match several rows, such as broadcast copies, and every match is returned,
     * newest first.
     */
    public List<Message> getMessageByPacketIDs(List<String> list) {
        List<Message> messages = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.in("packet_id", list));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            messages = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketIDs Message Error", e);

        }
        return messages;
    }

    /**
     * Returns the first row for a packet id in the active account. Because several rows can share
     * a packet id, the one with the newest timestamp wins. It is null when nothing matches or the
     * query fails.
     */
    public Message getMessageByPacketID(String packetID) {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("packet_id", packetID));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketID Message Error", e);
        }
        return message;
    }

    /**
     * Returns every broadcast row sharing a packet id in the active account. delete(Message) uses
     * the size of this list to decide whether the Broadcast record goes too.
     */
    public List<Message> getMessageByPacketIDBroadcastID(String packetID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("packet_id", packetID), where.eq("broadcast", true));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketIDBroadcastID Message Error", e);
        }
        return list;
    }

    /**
     * Count form of getMessageByPacketIDBroadcastID, which avoids loading the rows; it returns 0
     * on failure.
     */
    public long getCountofBroadcastByPacketID(String packetID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("packet_id", packetID), where.eq("broadcast", true));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketIDBroadcastID Message Error", e);
        }
        return size;
    }

    /**
     * Narrows a packet id to one user, which picks out a single copy when several users' rows
     * share the packet id.
     */
    public Message getMessageByPacketIDUserID(String packetID, Integer userID) {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("packet_id", packetID), where.eq("user_id", userID));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketID Message Error", e);
        }
        return message;
    }

    /**
     * Returns any message with this user_id in the active account, including group and channel
     * rows, because only user_id is filtered. With no orderBy, which matching row comes back is
     * left to the database.
     */
    public Message getMessageByUserID(Integer userID) {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("user_id", userID));

            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByUserID Message Error", e);
        }
        return message;
    }

    /**
     * Same lookup as getMessageByPacketID, limited to one group.
     */
    public Message getMessageByPacketIDGroupID(String packetID, Integer groupID) {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("packet_id", packetID), where.eq("group_id", groupID));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketID Message Error", e);
        }
        return message;
    }

    /**
     * Same lookup as getMessageByPacketID, limited to one channel.
     */
    public Message getMessageByPacketIDChannelID(String packetID, Integer channelID) {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("packet_id", packetID), where.eq("channel_id", channelID));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageByPacketIDChannelID Message Error", e);
        }
        return message;
    }

    /**
     * Returns attachment rows across all conversations of the active account: text must contain
     * both </transfer> and <type>. Unlike getMessageAttachments, no type is excluded and no
     * Broadcast join is made.
     */
    public List<Message> getAllAttachmentMessages() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.like("text", "%</transfer>%"), where.like("text", "%<type>%"), where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllAttachmentMessages Message Error", e);
        }
        return list;
    }

    /**
     * Returns outgoing messages still waiting to go: not incoming, not sent and not marked as
     * error. Rows that updateTimeoutMessage flags get error = true, so they drop out of this list.
     */
    public List<Message> getAllNotSentMessages() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", false), where.eq("sent", false),
                    where.eq("error", false), where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotSentMessage Message Error", e);
        }
        return list;
    }


    /**
     * Returns every unread incoming message of the active account across chats, groups and
     * channels. setCountOf(false) keeps this a normal row query.
     */
    public List<Message> getAllNotReadMessages() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false), where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            queryBuilder.setCountOf(false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message Error", e);
        }
        return list;
    }


    /**
     * Uses the same filter as getAllNotReadMessages but returns only the count. The boxed Long
     * stays null rather than 0 when the query cannot be built, so callers must check for null
     * before unboxing it.
     */
    public Long getAllNotReadMessage() {
        Long size = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false), where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message Error", e);
        }
        return size;
    }


    /**
     * Counts failed outgoing messages (error = true) in the one-to-one chat with a user in the
     * active account.
     */
    public long getAllFailedMessageUserIDSize(Integer userID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", false), where.eq("error", true),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("user_id", userID),
                    where.isNull("group_id"), where.isNull("channel_id"));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message for singlechat Error", e);
        }
        return size;
    }

    /**
     * Counts unread incoming messages in one user's one-to-one chat, with the same filter as
     * getAllNotReadMessageUserID.
     */
    public long getAllNotReadMessageUserIDSize(Integer userID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("user_id", userID),
                    where.isNull("group_id"), where.isNull("channel_id"));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessageUserIDSize Message for singlechat Error", e);
        }
        return size;
    }

    /**
     * Counts failed outgoing messages across every conversation of the active account.
     */
    public long getAllFailedMessages() {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", false), where.eq("error", true),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllFailedMessages Message for groupChat Error", e);
        }
        return size;
    }

    /**
     * Counts failed outgoing messages in one channel of the active account, excluding rows that
     * also carry a group_id.
     */
    public long getAllFailedMessageChannelIDSize(Integer channelID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", false), where.eq("error", true),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"), where.eq("channel_id", channelID));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllFailedMessageChannelIDSize Message for groupChat Error", e);
        }
        return size;
    }

    /**
     * Counts failed outgoing messages in one group of the active account.
     */
    public long getAllFailedMessageGroupIDSize(Integer groupID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", false), where.eq("error", true),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("group_id", groupID));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllFailedMessageGroupIDSize Message for groupChat Error", e);
        }
        return size;
    }

    /**
     * Counts unread incoming messages in one channel of the active account, excluding rows with a
     * group_id.
     */
    public long getAllNotReadMessageChannelIDSize(Integer channelID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"), where.eq("channel_id", channelID));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message for singlechat Error", e);
        }
        return size;
    }


    /**
     * Loads, in full and unordered, the same rows that getAllNotReadMessageUserIDSize counts.
     */
    public List<Message> getAllNotReadMessageUserID(Integer userID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("user_id", userID),
                    where.isNull("group_id"), where.isNull("channel_id"));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message for singlechat Error", e);
        }
        return list;
    }

    /**
     * Counts unread incoming messages in all one-to-one chats of the active account: user_id is
     * set and group_id and channel_id are both null.
     */
    public long getAllNotReadMessageUserSize() {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNotNull("user_id"), where.isNull("group_id"), where.isNull("channel_id"));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message for singlechat Error", e);
        }
        return size;
    }

    /**
     * Returns the unread incoming messages of one channel, newest first and without a limit. The
     * overload near the end of the class takes an Integer id and a row limit instead.
     */
    public List<Message> getAllNotReadChannelByChannelID(String channelID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"), where.eq("channel_id", channelID));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannelByChannelID Message for Channel Error", e);
        }
        return list;
    }

    /**
     * Lists the subscribed channels that have unread messages. channel_id must be IN the sub-query
     * from ChannelsRepository.getSubQueryMySubscription(), and distinct channel_id gives one
     * Message per such channel. The list size is therefore a number of channels, not messages.
     */
    public List<Message> getAllNotReadMySubscriptionChannelCount() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            // The channel sub-query is embedded in the IN clause when the query is prepared, so
            // the whole check runs as one SQL statement.
            QueryBuilder<Channel, String> sub1 = ChannelsRepository.getInstance().getSubQueryMySubscription();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"), where.in("channel_id", sub1));
            queryBuilder.distinct().selectColumns("channel_id");
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannelSize Message for Channel Error", e);
        }
        return list;
    }

    /**
     * Same as getAllNotReadMySubscriptionChannelCount, but over the channels from
     * getSubQueryMyChannel.
     */
    public List<Message> getALlNotReadMyChannelChannelCount() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            QueryBuilder<Channel, String> sub1 = ChannelsRepository.getInstance().getSubQueryMyChannel();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"), where.in("channel_id", sub1));
            queryBuilder.distinct().selectColumns("channel_id");
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannelSize Message for Channel Error", e);
        }
        return list;
    }

    /**
     * Counts unread channel messages limited to the channels from getSubQueryMyChannel, with
     * distinct channel_id and user_id selected on the count query. It returns 0 on failure.
     */
    public long getAllNotReadMyChannelSize() {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            QueryBuilder<Channel, String> sub1 = ChannelsRepository.getInstance().getSubQueryMyChannel();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"), where.in("channel_id", sub1));
            queryBuilder.distinct().selectColumns("channel_id", "user_id");
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannelSize Message for Channel Error", e);
        }
        return size;
    }

    /**
     * Subscription counterpart of getAllNotReadMyChannelSize, with the channel sub-query taken
     * from getSubQueryMySubscription.
     */
    public long getAllNotReadMySubscriptionSize() {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            QueryBuilder<Channel, String> sub1 = ChannelsRepository.getInstance().getSubQueryMySubscription();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"), where.in("channel_id", sub1));
            queryBuilder.distinct().selectColumns("channel_id", "user_id");
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannelSize Message for Channel Error", e);
        }
        return size;
    }

    /**
     * Takes the same count as the two methods above, but over every channel of the active account,
     * with no sub-query.
     */
    public long getAllNotReadChannelSize() {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"));
            queryBuilder.distinct().selectColumns("channel_id", "user_id");
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannelSize Message for Channel Error", e);
        }
        return size;
    }

    /**
     * Returns one channel from getSubQueryMyChannel that has unread messages. groupBy and distinct
     * reduce the rows to one per channel_id, and queryForFirst takes the first row after ordering
     * by timestamp descending. Only channel_id is requested, and the result is null when no such
     * channel has unread messages.
     */
    public Message getFirstNotReadMyChannel() {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            QueryBuilder<Channel, String> sub1 = ChannelsRepository.getInstance().getSubQueryMyChannel();

            where.and(where.eq("incoming", true), where.eq("read", false)
                    , where.eq("account_id", Cache.getActiveAccount().getAccountID())
                    , where.isNull("group_id"), where.isNotNull("channel_id"),
                    where.in("channel_id", sub1));
            queryBuilder.groupBy("channel_id");
            queryBuilder.distinct().selectColumns("channel_id");
            queryBuilder.orderBy("timestamp", false);

            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getFirstNotReadChannel Message for Channel Error", e);
        }
        return message;
    }

    /**
     * List form of getFirstNotReadMyChannel: one Message for each owned channel that has unread
     * messages.
     */
    public List<Message> getAllNotReadMyChannelOnly() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            QueryBuilder<Channel, String> sub1 = ChannelsRepository.getInstance().getSubQueryMyChannel();

            where.and(where.eq("incoming", true), where.eq("read", false)
                    , where.eq("account_id", Cache.getActiveAccount().getAccountID())
                    , where.isNull("group_id"), where.isNotNull("channel_id"),
                    where.in("channel_id", sub1));
            queryBuilder.groupBy("channel_id");
            queryBuilder.distinct().selectColumns("channel_id");
            queryBuilder.orderBy("timestamp", false);

            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannelOnly Message for Channel Error", e);
        }
        return list;
    }

    /**
     * Returns the unread-per-channel builder without preparing it, so a caller can still compose
     * it further. selectColumns("channel_id") makes its result a single column.
     */
    public QueryBuilder<Message, String> getJoinConstraintNotRead() {
        QueryBuilder<Message, String> queryBuilder = null;
        try {
            queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();

            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"));
            queryBuilder.selectColumns("channel_id");
            queryBuilder.distinct();
            queryBuilder.groupBy("channel_id");
            queryBuilder.orderBy("timestamp", false);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannel Message for Channel Error", e);
            // Reset to null so a caller never receives a builder whose where clause was only
            // partly set.
            queryBuilder = null;
        }
        return queryBuilder;
    }

    /**
     * Groups the active account's unread channel messages by channel_id, so one full row stands
     * for each channel with unread messages. Unlike the methods above, the columns are not
     * narrowed here.
     */
    public List<Message> getAllNotReadChannel() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"));
            queryBuilder.groupBy("channel_id");
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannel Message for Channel Error", e);
        }
        return list;
    }


    /**
     * Counts unread incoming messages in one group of the active account.
     */
    public long getAllNotReadMessageGroupIDSize(Integer groupID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("group_id", groupID));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message for singlechat Error", e);
        }
        return size;
    }

    /**
     * Counts unread incoming messages across all groups of the active account.
     */
    public long getAllNotReadMessageGroupSize() {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.isNotNull("group_id"));
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message for singlechat Error", e);
        }
        return size;
    }


    /**
     * Loads the unread incoming messages of one group in the active account, unordered.
     */
    public List<Message> getAllNotReadMessageGroupID(Integer groupID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.eq("group_id", groupID));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message for singlechat Error", e);
        }
        return list;
    }

    /**
     * Returns the newest message of a group for the active account, or null for an empty group or
     * a failed query.
     */
    public Message getLastMessageGroup(Integer groupId) {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("group_id", groupId), where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            //return the first element in the query
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getLastMessageGroup Message Error", e);
        }
        return message;
    }

    /**
     * Returns the newest message of a channel for the active account, or null if there is none or
     * the query fails.
     */
    public Message getLastMessageChannel(Integer channelId) {
        Message message = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("channel_id", channelId), where.eq("account_id", Cache.getActiveAccount().getAccountID()));
            //return the first element in the query
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            message = messageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getLastMessageGroup Message Error", e);
        }
        return message;
    }


    /**
     * Builds, without running, the query behind the one-to-one thread list: distinct user_id of
     * rows in the active account with no group or channel. A broadcast row counts only when it is
     * incoming, so an outgoing broadcast copy opens no thread. A row with broadcast = true and
     * incoming = false is rejected, while broadcast = false is accepted in either direction. The
     * method returns null if building fails.
     */
    public QueryBuilder<Message, String> getSingleThreadQuery() {
        QueryBuilder<Message, String> queryBuilder = null;
        try {
            queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.isNotNull("user_id"), where.isNull("group_id"), where.isNull("channel_id"),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.or(where.and(where.eq("broadcast", true), where.eq("incoming", true)), where.eq("broadcast", false)));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.selectColumns("user_id");
            queryBuilder.distinct();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getSingleThread Message Error", e);
            queryBuilder = null;
        }
        return queryBuilder;
    }

    /**
     * Runs the same filter as getSingleThreadQuery and returns one Message per user_id.
     */
    public List<Message> getSingleThread() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.isNotNull("user_id"), where.isNull("group_id"), where.isNull("channel_id"),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()), where.or(where.and(where.eq("broadcast", true), where.eq("incoming", true)), where.eq("broadcast", false)));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.distinct().selectColumns("user_id");
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getSingleThread Message Error", e);
        }
        return list;
    }

    /**
     * Returns users with unread, non-system, incoming one-to-one messages, one Message per
     * user_id. Unlike most queries here, it has no account_id filter. selectColumns is set before
     * the where clause is filled, which is fine because the builder keeps both until prepare.
     */
    public List<Message> getDistinctUserNotRead() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            queryBuilder.distinct().selectColumns("user_id");
            where.and(where.eq("incoming", true), where.eq("read", false)
                    , where.isNull("group_id"), where.isNull("channel_id"), where.eq("is_system", false));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getSingleThread Message Error", e);
        }
        return list;
    }

    /**
     * Returns groups with unread incoming messages, one Message per group_id, across all accounts.
     */
    public List<Message> getDistinctGroupNotRead() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false), where.isNotNull("group_id"));
            queryBuilder.distinct().selectColumns("group_id");
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getCountOfDistinctGroupNotRead Message Error", e);
        }
        return list;
    }

    /**
     * Returns the users on unread system messages (is_system = true) outside groups and channels,
     * one per user_id, across all accounts.
     */
    public List<Message> getDistinctSystemNotRead() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            queryBuilder.distinct().selectColumns("user_id");
            where.and(where.eq("incoming", true), where.eq("read", false)
                    , where.isNull("group_id"), where.eq("is_system", true), where.isNull("channel_id"));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getCountOfDistinctSystemNotRead Message Error", e);
        }
        return list;
    }

    /**
     * Returns channels with unread incoming messages, one Message per channel_id, across all
     * accounts.
     */
    public List<Message> getDistinctChannelNotRead() {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            queryBuilder.distinct().selectColumns("channel_id");
            where.and(where.eq("incoming", true), where.eq("read", false)
                    , where.isNotNull("channel_id"));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getCountOfDistinctChannelNotRead Message Error", e);
        }
        return list;
    }

    /**
     * Returns the whole group history, oldest first, with no account filter.
     */
    public List<Message> getMessageGroupchat(Integer groupID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("group_id", groupID);
            queryBuilder.orderBy("timestamp", true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageGroupchat Message Error", e);
        }
        return list;
    }

    /**
     * Returns the whole channel history, oldest first, with no account filter.
     */
    public List<Message> getMessageChannel(Integer channelID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("channel_id", channelID);
            queryBuilder.orderBy("timestamp", true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageGroupchat Message Error", e);
        }
        return list;
    }

    /**
     * Returns unread incoming messages of one group in the active account, newest first.
     */
    public List<Message> getNotReadMessageGroup(Integer groupId) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false)
                    , where.eq("account_id", Cache.getActiveAccount().getAccountID())
                    , where.eq("group_id", groupId));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getNotReadMessageGroup Message Error", e);

        }
        return list;
    }

    /**
     * Counts unread incoming messages of a channel in the active account.
     */
    public long getNotReadMessageChannelSize(Integer channelID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false)
                    , where.eq("account_id", Cache.getActiveAccount().getAccountID())
                    , where.eq("channel_ID", channelID));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getNotReadMessageChannel Message Error", e);
        }
        return size;
    }

    /**
     * Returns unread incoming messages of a channel in the active account, newest first.
     */
    public List<Message> getNotReadMessageChannel(Integer channelID) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false)
                    , where.eq("account_id", Cache.getActiveAccount().getAccountID())
                    , where.eq("channel_ID", channelID));
            queryBuilder.orderBy("timestamp", false);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getNotReadMessageChannel Message Error", e);
        }
        return list;
    }

    /**
     * Marks every row carrying the packet id as sent, clears error and records date as
     * delay_timestamp. When several rows share the packet id, they all change together in one
     * UPDATE. Failures are only printed.
     */
    public void updateFailedMessage(String packet_id, Date date) {
        try {
            UpdateBuilder<Message, String> updateBuilder = messageDao.updateBuilder();
            updateBuilder.updateColumnValue("sent", true);
            updateBuilder.updateColumnValue("error", false);
            updateBuilder.updateColumnValue("delay_timestamp", date);
            updateBuilder.where().eq("packet_id", packet_id);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns unread incoming one-to-one messages from a user, unordered and across accounts. It
     * catches every Exception, so a null user also ends in a logged error and a null result
     * instead of a throw.
     */
    public List<Message> getUnreadMessageByUser(User user) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("user_id", user.getUserID()), where.eq("incoming", true), where.eq("read", false),
                    where.isNull("group_id"), where.isNull("channel_id"));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (Exception e) {
            logger.error("Exception in get unread message by user", e);
        }
        return list;
    }

    /**
     * Capped form of getUnreadMessageByUser: newest first, at most limit rows. For example, limit
     * = 5 returns the five latest unread messages.
     */
    public List<Message> getUnreadMessageByUserLimit(User user, long limit) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("user_id", user.getUserID()), where.eq("incoming", true), where.eq("read", false),
                    where.isNull("group_id"), where.isNull("channel_id"));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.limit(limit);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (Exception e) {
            logger.error("Exception in get unread message by user", e);
        }
        return list;
    }

    /**
     * Sets read = true in one UPDATE on every row whose packet id is in the list, whatever
     * account, conversation or direction the rows belong to.
     */
    public void updateMessageToRead(List<String> packetIDs) {
        try {
            UpdateBuilder<Message, String> updateBuilder = messageDao.updateBuilder();
            updateBuilder.updateColumnValue("read", true);
            updateBuilder.where().in("packet_id", packetIDs);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns unread incoming messages of a group, unordered and across accounts; any exception is
     * logged and gives null.
     */
    public List<Message> getUnreadMessageByGroup(Group group) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("group_id", group.getGroupID()), where.eq("incoming", true), where.eq("read", false));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (Exception e) {
            logger.error("Exception in get unread message by group", e);
        }
        return list;
    }

    /**
     * Capped group form: newest first, at most limit rows.
     */
    public List<Message> getUnreadMessageByGroupLimit(Group group, long limit) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("group_id", group.getGroupID()), where.eq("incoming", true), where.eq("read", false));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.limit(limit);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (Exception e) {
            logger.error("Exception in get unread message by group", e);
        }
        return list;
    }

    /**
     * Returns unread incoming messages of a channel, unordered and across accounts; any exception
     * is logged and gives null.
     */
    public List<Message> getUnreadMessageByChannel(Channel channel) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("channel_id", channel.getChannelId()), where.eq("incoming", true), where.eq("read", false));
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (Exception e) {
            logger.error("Exception in get unread message by channel", e);
        }
        return list;
    }

    /**
     * Capped channel form: newest first, at most limit rows.
     */
    public List<Message> getUnreadMessageByChannelLimit(Channel channel, long limit) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("channel_id", channel.getChannelId()), where.eq("incoming", true), where.eq("read", false));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.limit(limit);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (Exception e) {
            logger.error("Exception in get unread message by channel", e);
        }
        return list;
    }

    /**
     * Flags every row with the packet id as failed, leaving sent and both timestamps unchanged.
     */
    public void updateFailedMessageBroadcast(String packet_id) {
        try {
            UpdateBuilder<Message, String> updateBuilder = messageDao.updateBuilder();
            updateBuilder.updateColumnValue("error", true);
            updateBuilder.where().eq("packet_id", packet_id);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares a failed broadcast for retry by clearing error and moving both timestamp and
     * delay_timestamp to date. getMessageToSent and updateTimeoutMessage measure age from
     * timestamp, so a retried message starts a fresh timeout window.
     */
    public void updateRetryMessageBroadcast(String packet_id, Date date) {
        try {
            UpdateBuilder<Message, String> updateBuilder = messageDao.updateBuilder();
            updateBuilder.updateColumnValue("error", false);
            updateBuilder.updateColumnValue("timestamp", date);
            updateBuilder.updateColumnValue("delay_timestamp", date);
            updateBuilder.where().eq("packet_id", packet_id);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every message of a channel, regardless of account.
     */
    public void deleteMessageChannelDeleted(Integer channelID) {
        try {
            DeleteBuilder<Message, String> deleteBuilder = messageDao.deleteBuilder();
            deleteBuilder.where().eq("channel_id", channelID);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bulk delete by packet id in one DELETE ... IN statement. Unlike delete(Message), it does no
     * pending-queue or Broadcast cleanup.
     */
    public void deleteMessageByPacketIDs(List<String> packetIDs) {
        try {
            DeleteBuilder<Message, String> deleteBuilder = messageDao.deleteBuilder();
            deleteBuilder.where().in("packet_id", packetIDs);
            deleteBuilder.delete();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage deleteMessageByPacketIDs Error", e);
        }
    }

    /**
     * Removes every message of a group, regardless of account.
     */
    public void deleteMessageAfterGroupKick(Integer groupID) {
        try {
            DeleteBuilder<Message, String> deleteBuilder = messageDao.deleteBuilder();
            deleteBuilder.where().eq("group_id", groupID);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns outgoing unsent messages that are still inside the timeout window, ordered by
     * packet_id; it returns null if anything throws.
     */
    public List<Message> getMessageToSent() {
        List<Message> results = null;
        // The statement below is built with MessageFormat, which turns each doubled quote into
        // one, so ''%s'' reaches SQLite as '%s'. {0} becomes the string from
        // CalendarUtils.getSqliteFormat() and {1} the interval_timeout resource. strftime('%s',
        // ...) yields seconds since the Unix epoch, so the difference is an age in seconds. If the
        // resource held 60, a row stamped 30 seconds before the reference time would qualify.
        try {
            // outgoing, unsent messages whose age is still below the timeout interval
            String query = MessageFormat.format("select * from message a where packet_id IN( select distinct packet_id from message b where a.packet_id = b.packet_id AND (strftime(''%s'',''{0}'')-strftime(''%s'',timestamp)) <{1} and incoming = 0 AND sent =0 ) ORDER BY packet_id asc  ",
                    CalendarUtils.getInstance().getSqliteFormat(), ContextUtils.getString(R.string.interval_timeout));
            GenericRawResults<Message> rawResults = messageDao.queryRaw(query, messageDao.getRawRowMapper());
            // getResults reads every row into a list.
            results = rawResults.getResults();
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getContactComparatorList ", e);
        }
        return results;
    }

    /**
     * Marks outgoing unsent messages whose age exceeds interval_timeout as failed: error is set to
     * true and read and sent to false, and each row is saved through update(). These rows then
     * leave getAllNotSentMessages and are counted by the failed-message counters.
     */
    public void updateTimeoutMessage() {
        // Uses the same MessageFormat escaping and placeholders as getMessageToSent. The
        // correlated sub-query works out each row's age in seconds by matching its own packet id.
        try {
            // outgoing, unsent messages older than the timeout interval are marked as failed
            String query = MessageFormat.format("select * from message a where (select (strftime(''%s'',''{0}'')-strftime(''%s'',timestamp)) dateee from message b where a.packet_id = b.packet_id)>{1} AND incoming = 0 AND sent =0",
                    CalendarUtils.getInstance().getSqliteFormat(), ContextUtils.getString(R.string.interval_timeout));
            GenericRawResults<Message> rawResults = messageDao.queryRaw(query, messageDao.getRawRowMapper());
            // GenericRawResults is iterated directly, mapping rows one at a time. Each save is a
            // separate UPDATE rather than a batch.
            for (Message rawResult : rawResults) {
                rawResult.setError(true);
                rawResult.setRead(false);
                rawResult.setSent(false);
                // getInstance() is this same object, so this is the class's own update().
                getInstance().update(rawResult);
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error updateTimeoutMessage ", e);
        }
    }

    /**
     * Channel paging: page is the number of newest rows returned, with no account filter.
     */
    public List<Message> getMessageChannelByPage(Integer channelID, Long page) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("channel_id", channelID);
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.limit(page);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageSinglechat Message Error", e);
        }
        return list;
    }

    /**
     * Paged unread channel messages for the active account: newest first, at most page rows,
     * excluding rows with a group_id.
     */
    public List<Message> getAllNotReadChannelByChannelID(Integer channelID, long page) {
        List<Message> list = null;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            Where where = queryBuilder.where();
            where.and(where.eq("incoming", true), where.eq("read", false),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    where.isNull("group_id"), where.isNotNull("channel_id"), where.eq("channel_id", channelID));
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.limit(page);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            list = messageDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadChannelByChannelID Message for Channel Error", e);
        }
        return list;
    }

    /**
     * Returns the total rows for a channel over the same filter as getMessageChannelByPage, so
     * paging can stop once the loaded count reaches it.
     */
    public long getMessageChannelChatSize(Integer channelID) {
        long size = 0;
        try {
            QueryBuilder<Message, String> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("channel_id", channelID);
            queryBuilder.orderBy("timestamp", false);
            queryBuilder.setCountOf(true);
            PreparedQuery<Message> preparedQuery = queryBuilder.prepare();
            // recalculate the total number of rows
            size = messageDao.countOf(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getMessageSinglechat Message Error", e);
        }
        return size;
    }

    /**
     * Applies one operation to every message inside messageDao.callBatchTasks, which ORMLite runs
     * as a single batch rather than committing row by row. INSERT_UPDATE uses createOrUpdate,
     * which inserts or updates depending on whether the id already exists. Any other DDLType value
     * leaves the rows untouched. An exception on any row stops the loop and is logged.
     */
    public void updateMessageList(final List<Message> listMessages, final DatabaseHelper.DDLType ddlType) {
        try {
            messageDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Message aMessage : listMessages) {
                        switch (ddlType) {
                            case INSERT:
                                messageDao.create(aMessage);
                                break;
                            case UPDATE:
                                messageDao.update(aMessage);
                                break;
                            case DELETE:
                                messageDao.delete(aMessage);
                                break;
                            case INSERT_UPDATE:
                                messageDao.createOrUpdate(aMessage);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoGroup updateMessageList Error", e);
        }
    }
}
