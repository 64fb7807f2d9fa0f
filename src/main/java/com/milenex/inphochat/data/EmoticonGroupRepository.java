/*
 * Wraps an ORMLite RuntimeExceptionDao for EmoticonGroup rows in one shared instance, built when
 * the class first loads. The constructor fetches the DAO once through DatabaseHelper, and the CRUD
 * and query methods all use that field. Create, update, delete and getAll pass straight through,
 * so database errors surface as runtime exceptions. The lookups instead catch SQLException from
 * query building, log it, and return null or 0.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.EmoticonGroup;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class EmoticonGroupRepository {

	private static final Logger logger = LoggerFactory.getLogger(EmoticonGroupRepository.class);
	/**
	 * Created eagerly during class initialization, so ContextUtils.getContext() must already
	 * return a usable context the first time any member of this class is touched.
	 */
	private static final EmoticonGroupRepository instance = new EmoticonGroupRepository();
	
	private RuntimeExceptionDao<EmoticonGroup, String> emoticonGroupDao;	
	
	private EmoticonGroupRepository() {
		getConnection(ContextUtils.getContext());
	}
	
	public static EmoticonGroupRepository getInstance() {
		return instance;
	}
	
	/**
	 * If the helper cannot supply the DAO, the SQLException is only logged and emoticonGroupDao
	 * stays null.
	 */
	private void getConnection(Context  context) {
		DatabaseManager<DatabaseHelper> manager = new DatabaseManager<DatabaseHelper>();
		DatabaseHelper db = manager.getHelper(context);

		try {
			emoticonGroupDao = db.getEmoticonGroupDao();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger,"RepoemoticonGroup getConnection Error", e);
		}
		
	}
	
	public void create(EmoticonGroup emoticonGroup) {
		emoticonGroupDao.create(emoticonGroup);
	}
	
	public void update(EmoticonGroup emoticonGroup) {
		emoticonGroupDao.update(emoticonGroup);
	}
	
	public void delete(EmoticonGroup emoticonGroup) {
		emoticonGroupDao.delete(emoticonGroup);
	}
	
	public List<EmoticonGroup> getAll() {
		
		return emoticonGroupDao.queryForAll();
	}

    public long getAllCount(){

        try {
            QueryBuilder<EmoticonGroup, String> qb = emoticonGroupDao.queryBuilder();
            // setCountOf turns the query into SELECT COUNT(*), which is the kind of prepared query
            // countOf expects. A failure returns 0, which looks the same as an empty table.
            qb.setCountOf(true);
            PreparedQuery<EmoticonGroup> pq = qb.prepare();
            return emoticonGroupDao.countOf(pq);
        }catch (SQLException e){
            LoggerUtils.getInstance().writeLogError(logger,"Emoticon Group Dao getAllCount Error", e);
            return 0;
        }
    }

	/**
	 * Returns the first row whose emoticonGroup_id equals the argument. It returns null both when
	 * nothing matches and when the query fails.
	 */
	public EmoticonGroup getEmoticonGroupByID(Integer emoticonGroupID) {
		
		EmoticonGroup emoticonGroup = null;
		
		try {
			QueryBuilder<EmoticonGroup, String> qb = emoticonGroupDao.queryBuilder();
			qb.where().eq("emoticonGroup_id", emoticonGroupID);
			PreparedQuery<EmoticonGroup> pq = qb.prepare();
			emoticonGroup = emoticonGroupDao.queryForFirst(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger,"RepoemoticonGroup getemoticonGroupByemoticonGroupID Error", e);
		}
		
		return emoticonGroup;
	}

    /**
     * Same pattern as getEmoticonGroupByID, matching the emogroup_name column exactly.
     */
    public EmoticonGroup getEmoticonGroupByName(String emoGroupName) {

        EmoticonGroup emoticonGroup = null;

        try {
            QueryBuilder<EmoticonGroup, String> qb = emoticonGroupDao.queryBuilder();
            qb.where().eq("emogroup_name", emoGroupName);
            PreparedQuery<EmoticonGroup> pq = qb.prepare();
            emoticonGroup = emoticonGroupDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,"RepoemoticonGroup getEmoticonGroupByName Error", e);
        }

        return emoticonGroup;
    }
}
