/*
 * Stores and queries Channel rows through one ORMLite DAO, which the singleton fetches from the
 * shared database helper when the class is first loaded. Reads filter on the is_my_channel,
 * is_my_subscription, is_silent and is_deleted flags, often treating a null flag like false, and
 * sort lists by update_at, newest first. Several methods return builders that select only
 * channel_id, so other queries can nest them as IN subqueries. Deleting a channel and some filters
 * call the message, notification and channel list type repositories. Most query failures are
 * logged and become null or zero instead of being thrown.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ChannelsRepository {
    private static final Logger logger = LoggerFactory.getLogger(ChannelsRepository.class);

    /**
     * Set once by getConnection. It stays null if the lookup throws, because that SQLException is
     * only logged.
     */
    private RuntimeExceptionDao<Channel, String> channelsDao;

    /**
     * Created eagerly during class initialization, so the DAO lookup runs on the thread that first
     * touches this class.
     */
    private static final ChannelsRepository instance = new ChannelsRepository();

    private ChannelsRepository() {
        Context context = ContextUtils.getContext();
        this.getConnection(context);
    }

    public static ChannelsRepository getInstance() {
        return instance;
    }

    /**
     * Gets the helper through a new DatabaseManager, then asks it for the Channel DAO with String
     * ids.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helper = new DatabaseManager<DatabaseHelper>();
        DatabaseHelper databaseHelper = helper.getHelper(context);

        try {
            channelsDao = databaseHelper.getChannelsDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannels getConnection Error", e);
        }
    }

    /**
     * Selects channel_id of my non-deleted channels whose is_silent equals the argument. A null
     * is_deleted counts as not deleted, but is_my_channel and is_silent must match exactly.
     * Returns null if building the clause throws, so callers must check before nesting it.
     */
    public QueryBuilder<Channel, String> getSubQueryMyChannelWithSilent(boolean isSilent) {
        QueryBuilder<Channel, String> queryBuilder = null;
        try {
            queryBuilder = channelsDao.queryBuilder();
            Where<Channel, String> where = queryBuilder.where();
            where.and(where.eq("is_my_channel", true),
                    where.eq("is_silent", isSilent),
                    where.or(where.isNull("is_deleted"), where.eq("is_deleted", false)));
            // Selecting only channel_id lets the builder be passed to Where.in as a subquery.
            queryBuilder.selectColumns("channel_id");
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannel getSubQueryMyChannel Error", e);
            queryBuilder = null;
        }
        return queryBuilder;
    }

    /**
     * Subscription counterpart of the silent my-channel subquery. is_my_channel must be null or
     * false and is_my_subscription true, so a channel that is both mine and subscribed appears
     * only in the my-channel subqueries.
     */
    public QueryBuilder<Channel, String> getSubQueryMySubscriptionWithSilent(boolean isSilent) {
        QueryBuilder<Channel, String> queryBuilder = null;
        try {
            queryBuilder = channelsDao.queryBuilder();
            Where<Channel, String> where = queryBuilder.where();
            where.and(where.or(where.isNull("is_my_channel"), where.eq("is_my_channel", false)),
                    where.eq("is_silent", isSilent),
                    where.eq("is_my_subscription", true),
                    where.or(where.isNull("is_deleted"), where.eq("is_deleted", false)));
            queryBuilder.selectColumns("channel_id");
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannel getSubQueryMyChannel Error", e);
            queryBuilder = null;
        }
        return queryBuilder;
    }

    /**
     * No is_silent filter, so rows with any is_silent value, including null, are kept.
     */
    public QueryBuilder<Channel, String> getSubQueryMyChannel() {
        QueryBuilder<Channel, String> queryBuilder = null;
        try {
            queryBuilder = channelsDao.queryBuilder();
            Where<Channel, String> where = queryBuilder.where();
            where.and(where.eq("is_my_channel", true), where.or(where.isNull("is_deleted"), where.eq("is_deleted", false)));
            queryBuilder.selectColumns("channel_id");

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannel getSubQueryMyChannel Error", e);
            queryBuilder = null;
        }
        return queryBuilder;
    }

    /**
     * Same subscription filter as the silent variant, without the is_silent condition.
     */
    public QueryBuilder<Channel, String> getSubQueryMySubscription() {
        QueryBuilder<Channel, String> queryBuilder = null;
        try {
            queryBuilder = channelsDao.queryBuilder();
            Where<Channel, String> where = queryBuilder.where();
            where.and(where.or(where.isNull("is_my_channel"), where.eq("is_my_channel", false)),
                    where.eq("is_my_subscription", true),
                    where.or(where.isNull("is_deleted"), where.eq("is_deleted", false)));
            queryBuilder.selectColumns("channel_id");
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannel getSubQueryMyChannel Error", e);
            queryBuilder = null;
        }
        return queryBuilder;
    }

    /**
     * These plain writes catch nothing. RuntimeExceptionDao rethrows SQL failures to the caller as
     * runtime exceptions.
     */
    public void create(Channel channel) {
        channelsDao.create(channel);
    }

    public void createOrUpdate(Channel channel){
        channelsDao.createOrUpdate(channel);
    }

    public void update(Channel channel) {
        channelsDao.update(channel);
    }

    /**
     * Update only the last event column of the channel
     */
    public void updateLastEvent(Channel channel){
        if(channel != null) {
            try {
                // Writes only last_event, to every row whose channel_id matches, so other fields
                // changed on the object are not saved. Any exception is logged and dropped.
                UpdateBuilder<Channel, String> updateBuilder = channelsDao.updateBuilder();
                updateBuilder.updateColumnValue("last_event", channel.getLastEvent());

                updateBuilder.where().eq("channel_id", channel.getChannelId());
                updateBuilder.update();
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
    }

    /**
     * Delete the channel together with its messages and notifications
     */
    public void delete(Channel channel) {
        // channel must be non-null. Messages are removed by channel id and notifications by
        // channel key before the row itself, and each step is skipped when its identifier is null.
        if(channel.getChannelId() != null) {
            MessageRepository.getInstance().deleteMessageChannelDeleted(channel.getChannelId());
        }
        if(channel.getChannelKey() != null) {
            NotificationRepository.getInstance().deleteNotificationByChannel(channel.getChannelKey());
        }

        channelsDao.delete(channel);
    }

    public List<Channel> getAll() {
        return channelsDao.queryForAll();
    }

    /**
     * channelKey must be non-null, because it is lowercased with the default locale before the
     * comparison. queryForFirst gives null when nothing matches, and a SQLException also yields
     * null.
     */
    public Channel getChannelsByChannelKey(String channelKey) {
        Channel channel = null;
        try {
            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            qb.where().eq("channel_key", channelKey.toLowerCase(Locale.getDefault()));

            PreparedQuery<Channel> pq = qb.prepare();
            channel = channelsDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            channel = null;
        }
        return channel;
    }


    /**
     * Returns the first row with this channel_id, or null when none matches or the query fails.
     */
    public Channel getChannelsByChannelId(Integer channelID) {
        Channel channel = null;
        try {
            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            qb.where().eq("channel_id", channelID);
            PreparedQuery<Channel> pq = qb.prepare();
            channel = channelsDao.queryForFirst(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            channel = null;
        }
        return channel;
    }

    /**
     * Get the subscribed channels that are not my own, newest first, up to the given limit
     */
    public List<Channel> getAllMySubcriptionChannels(long limit) {
        // Unlike the subscription subqueries, this ignores is_deleted and is_silent. orderBy with
        // false sorts update_at descending, and limit caps the count. Returns null on failure.
        List<Channel> results = null;
        try {
            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            Where<Channel, String> w = qb.where();
            w.and(w.eq("is_my_subscription", true), w.or(w.eq("is_my_channel", false), w.isNull("is_my_channel")));
            qb.orderBy("update_at", false);
            qb.limit(limit);

            PreparedQuery<Channel> pq = qb.prepare();
            results = channelsDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            results = null;
        }
        return results;

    }

    /**
     * Get my channels joined with their not read messages
     */
    public List<Channel> getAllChannelMyChannelNotReadMessage() {
        List<Channel> results = null;
        try {
            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            qb.where().eq("is_my_channel", true);
            qb.orderBy("update_at", false);
            // Keeps only my channels that satisfy MessageRepository's not-read join constraint.
            // Every exception type is caught and turned into null.
            qb.join(MessageRepository.getInstance().getJoinConstraintNotRead());
            PreparedQuery<Channel> pq = qb.prepare();
            results = channelsDao.query(pq);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            results = null;
        }
        return results;

    }

    /**
     * Return my channels whose key has a notification not yet handled
     */
    public List<Channel> getAllChannelMyChannelNotHandledSubscription() {
        List<Channel> results = null;
        try {

            // These strings become the literal IN list for channel_key, so a channel matches only
            // when its key appears there exactly.
            List<String> listNotification = NotificationRepository.getInstance().getNotificationNotHandledDistinctString();

            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            Where<Channel, String> w = qb.where();
            w.and(w.eq("is_my_channel", true), w.in("channel_key", listNotification));
            qb.orderBy("update_at", false);
            PreparedQuery<Channel> pq = qb.prepare();
            results = channelsDao.query(pq);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            results = null;
        }
        return results;

    }

    /**
     * Get all my channels, newest first
     */
    public List<Channel> getAllMyChannels() {
        List<Channel> results = null;
        try {
            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            // Channels flagged as deleted are included here, unlike in the subqueries.
            qb.where().eq("is_my_channel", true);
            qb.orderBy("update_at", false);
            PreparedQuery<Channel> pq = qb.prepare();
            results = channelsDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            results = null;
        }
        return results;

    }

    /**
     * Get my channels, newest first, up to the given limit
     */
    public List<Channel> getAllMyChannels(long limit) {
        List<Channel> results = null;
        try {
            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            qb.where().eq("is_my_channel", true);
            qb.orderBy("update_at", false);
            // Same filter and order as the unlimited overload. A limit of 20 returns at most the
            // 20 most recently updated channels.
            qb.limit(limit);
            PreparedQuery<Channel> pq = qb.prepare();
            results = channelsDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            results = null;
        }
        return results;

    }

    /**
     * Count my channels
     */
    public long getCountOfMyChannels() {
        long results = 0;
        try {
            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            qb.where().eq("is_my_channel", true);
            // setCountOf makes the query a COUNT for countOf. Deleted channels are counted too,
            // and a failure reports 0, the same as having no channels.
            qb.setCountOf(true);
            PreparedQuery<Channel> pq = qb.prepare();
            results = channelsDao.countOf(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            results = 0;
        }
        return results;

    }

    /**
     * Count the subscribed channels that are not my own
     */
    public long getCountOfMySubcriptions() {
        long results = 0;
        try {
            QueryBuilder<Channel, String> qb = channelsDao.queryBuilder();
            Where<Channel, String> w = qb.where();
            // Same subscription filter as getAllMySubcriptionChannels. Returns 0 on failure.
            w.and(w.eq("is_my_subscription", true), w.or(w.eq("is_my_channel", false), w.isNull("is_my_channel")));
            qb.setCountOf(true);
            PreparedQuery<Channel> pq = qb.prepare();
            results = channelsDao.countOf(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            results = 0;
        }
        return results;

    }


    /**
     * Applies one DDLType to every channel in the list. With INSERT_UPDATE, for example, each
     * channel is inserted if its id is new and updated otherwise. Any value without a case falls
     * to default and leaves the channel untouched.
     */
    public void updateListChannelUsers(final List<Channel> channels, final DatabaseHelper.DDLType ddlType) {
        try {
            // All operations run as one batch through the DAO. The first failure stops the loop,
            // and it is logged with the exception and not rethrown.
            channelsDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Channel channel : channels) {
                        switch (ddlType) {
                            case INSERT:
                                channelsDao.create(channel);
                                break;
                            case UPDATE:
                                channelsDao.update(channel);
                                break;
                            case DELETE:
                                channelsDao.delete(channel);
                                break;
                            case INSERT_UPDATE:
                                channelsDao.createOrUpdate(channel);
                                break;
                            default:
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error processing Channel Update", e);
        }
    }

    /**
     * Delete the channels which are neither my channel nor my subscription
     * and whose channel id is in the given query
     */
    public void deleteChannelNotUsed(QueryBuilder<ChannelListType, String> queryBuilder) {
        try {
            // The channel_id IN subquery comes from the caller's builder, which must select
            // channel_id alone. Null flags count as false. A SQLException is printed, not logged,
            // and the caller gets no signal.
            DeleteBuilder<Channel, String> dBuilder = channelsDao.deleteBuilder();
            Where<Channel, String> where = dBuilder.where();
            where.and(where.or(where.isNull("is_my_channel"), where.eq("is_my_channel", false)),
                    where.or(where.isNull("is_my_subscription"), where.eq("is_my_subscription", false)),
                    where.in("channel_id", queryBuilder));
            dBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Channel> getChannelByChannelListing(ChannelListType.ListType type) {
        List<Channel> result = null;
        try {
            // Builds a distinct channel_id subquery over list type rows of the given type, ordered
            // by list_order. The same builder serves as both the join target and the IN subquery
            // for channels. Returns null on SQLException.
            QueryBuilder<ChannelListType, String> qb = ChannelListTypeRepository.getInstance().getChannelListTypeDao().queryBuilder();
            qb.orderBy("list_order", true).distinct().selectColumns("channel_id").where().eq("list_type", type);
            QueryBuilder<Channel, String> qb1 = channelsDao.queryBuilder();
            qb1.join(qb).where().in("channel_id", qb);
            PreparedQuery<Channel> pq = qb1.prepare();
            result = channelsDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            result = null;
        }
        return result;
    }
}
