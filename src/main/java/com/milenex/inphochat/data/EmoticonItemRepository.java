/*
 * Stores and queries EmoticonItem rows through one shared ORMLite RuntimeExceptionDao obtained
 * when the class loads. Single-row writes pass straight through and raise runtime exceptions on
 * database errors. Lookups by id, key or group build a prepared query, log any SQLException, and
 * fall back to null or 0. insertListContact writes a whole list inside one callBatchTasks call.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.EmoticonItem;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class EmoticonItemRepository {

	private static final Logger logger = LoggerFactory.getLogger(EmoticonItemRepository.class);
	/**
	 * Built during class initialization, so the constructor needs ContextUtils.getContext() to be
	 * ready by then.
	 */
	private static final EmoticonItemRepository instance = new EmoticonItemRepository();
	
	private RuntimeExceptionDao<EmoticonItem, String> emoticonItemDao;
	
	private EmoticonItemRepository() {
		getConnection(ContextUtils.getContext());
	}
	
	public static EmoticonItemRepository getInstance() {
		return instance;
	}
	
	/**
	 * On SQLException the error is logged and emoticonItemDao remains null.
	 */
	private void getConnection(Context  context) {
		DatabaseManager<DatabaseHelper> manager = new DatabaseManager<DatabaseHelper>();
		DatabaseHelper db = manager.getHelper(context);

		try {
			emoticonItemDao = db.getEmoticonItemDao();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoEmoticonItem getConnection Error", e);
		}
		
	}
	
	public void create(EmoticonItem emoticonItem) {
		emoticonItemDao.create(emoticonItem);
	}
	
	public void update(EmoticonItem emoticonItem) {
		emoticonItemDao.update(emoticonItem);
	}
	
	public void delete(EmoticonItem emoticonItem) {
		emoticonItemDao.delete(emoticonItem);
	}
	
	public List<EmoticonItem> getAll() {
		return emoticonItemDao.queryForAll();
	}

    public long getAllCount(){

        try {
            QueryBuilder<EmoticonItem, String> qb = emoticonItemDao.queryBuilder();
            // Count query that yields the number of rows, or 0 if preparing it fails.
            qb.setCountOf(true);
            PreparedQuery<EmoticonItem> pq = qb.prepare();
            return emoticonItemDao.countOf(pq);
        }catch (SQLException e){
            LoggerUtils.getInstance().writeLogError(logger,"Emoticon Item Dao getAllCount Error", e);
            return 0;
        }
    }

	/**
	 * Counts rather than fetches. Returns how many items have emoticonGroup_id equal to groupID,
	 * or 0 when the query fails.
	 */
	public long getEmoticonItemByGroup(Integer groupID) {
		
		try {
			QueryBuilder<EmoticonItem, String> qb = emoticonItemDao.queryBuilder();
			qb.where().eq("emoticonGroup_id", groupID);
			// Adding setCountOf after the where clause keeps the filter, so the result is a
			// per-group count; for example, it returns 12 when 12 items carry group 3.
			qb.setCountOf(true);
			PreparedQuery<EmoticonItem> pq = qb.prepare();

			return emoticonItemDao.countOf(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "EmoticonItemRepo getEmoticonItemByGroup Error", e);
		}
		
		return 0;
	}

    /**
     * Returns every item whose emoticonGroup_id equals groupID. The list is empty when none
     * match and null only when the query fails.
     */
    public List<EmoticonItem> getEmoticonItemListByGroup(Integer groupID) {

        try {
            QueryBuilder<EmoticonItem, String> qb = emoticonItemDao.queryBuilder();
            qb.where().eq("emoticonGroup_id", groupID);
            PreparedQuery<EmoticonItem> pq = qb.prepare();

            return emoticonItemDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "EmoticonItemRepo getEmoticonItemListByGroup Error", e);
        }

        return null;
    }

	/**
	 * Exact match on emoitem_id. Returns null when no row matches or the query fails.
	 */
	public EmoticonItem getEmoticonItemByID(String emoItemID) {
		
		EmoticonItem emoticonItem = null;
		
		try {
			QueryBuilder<EmoticonItem, String> qb = emoticonItemDao.queryBuilder();
			qb.where().eq("emoitem_id", emoItemID);
			PreparedQuery<EmoticonItem> pq = qb.prepare();
			emoticonItem = emoticonItemDao.queryForFirst(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoEmoticonItem getEmoticonItemByEmoticonItemID Error", e);
		}
		
		return emoticonItem;
	}

    public EmoticonItem getEmoticonItemByKey(String emoItemKey) {

        EmoticonItem emoticonItem = null;

        try {
            QueryBuilder<EmoticonItem, String> qb = emoticonItemDao.queryBuilder();
            // The key is bound through a SelectArg rather than placed in the clause as a literal.
            // Its value is read when the query runs, so setting it after prepare but before
            // queryForFirst is enough.
            SelectArg arg = new SelectArg();
            qb.where().eq("emoitem_key", arg);
            PreparedQuery<EmoticonItem> pq = qb.prepare();
            arg.setValue(emoItemKey);
            emoticonItem = emoticonItemDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoEmoticonItem getEmoticonItemByKey Error", e);
        }

        return emoticonItem;
    }

	/**
	 * Inserts every item in emoticonItems as one callBatchTasks task instead of separate create
	 * calls from the caller. An empty list inserts nothing.
	 */
	public void insertListContact(final List<EmoticonItem> emoticonItems){

		try{
			emoticonItemDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (EmoticonItem emoticonItem : emoticonItems) {
						emoticonItemDao.create(emoticonItem);
					}
					return null;
				}
			});
		}catch (Exception e){
			LoggerUtils.getInstance().writeLogError(logger, "RepoEmoticonItem insertListContact Error", e);
		}
	}
}
