/*
 * Manages the Merchant table through a single DAO, obtained when the shared instance is created at
 * class load. Besides plain create, update, delete and getAll, it looks merchants up by
 * merchant_id and fetches the one with the latest update_at. It can also apply one operation to a
 * whole list inside a batch task. The int constants let callers choose that operation, and the
 * boolean order flags hold ORMLite's ascending argument.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class MerchantRepository {
	/**
	 * orderBy takes true for ascending, so false here means descending.
	 */
	private static final boolean DESC = false;

	private static final boolean ASC = true;
	
	/**
	 * Values for the flag of updateMerchantList; any other value leaves every merchant untouched.
	 */
	public static final int INSERT = 0;
	public static final int UPDATE = 1;
	public static final int DELETE = 2;
	public static final int INSERT_UPDATE = 3;
	
	/**
	 * Set before instance, so the constructor can log if fetching the DAO fails.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MerchantRepository.class);
	private static final MerchantRepository instance = new MerchantRepository();
	
	/**
	 * Null when the helper throws in getConnection.
	 */
	private RuntimeExceptionDao<Merchant, String> merchantDao;
	
	private MerchantRepository() {
		getConnection(ContextUtils.getContext());
	}
	
	public static MerchantRepository getInstance() {
		return instance;
	}

	private void getConnection(Context context) {
		DatabaseManager<DatabaseHelper> dm = new DatabaseManager<DatabaseHelper>();
		DatabaseHelper databaseHelper = dm.getHelper(context);
		try {
			merchantDao = databaseHelper.getMerchantDao();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoMerchant getConnection Error", e);
		}
	}

	//Merchant
	public void create(Merchant merchant) {
		merchantDao.create(merchant);
	}
	
	public void update(Merchant merchant) {
		merchantDao.update(merchant);
	}
	
	public void delete(Merchant merchant) {
		merchantDao.delete(merchant);
	}
	
	//Select
	public List<Merchant> getAll(){
		return merchantDao.queryForAll();
	}
	
	/**
	 * Returns the first row whose merchant_id matches, or null when none does or the query throws.
	 */
	public Merchant getMerchantByMerchantID(Integer merchantID) {
		Merchant merchant = null;
		try {
			QueryBuilder<Merchant, String> qb = merchantDao.queryBuilder();
			qb.where().eq("merchant_id", merchantID);
			PreparedQuery<Merchant> preparedQuery = qb.prepare();
			merchant = merchantDao.queryForFirst(preparedQuery);
		}
		catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoMerchant getMerchantByMerchantID Error", e);
		}
		return merchant;
	}
	
	/**
	 * Sorts by update_at descending and takes the first row, which is the most recently updated
	 * merchant. With update_at values 3, 7 and 5, the row with 7 is returned. An empty table or a
	 * failed query gives null.
	 */
	public Merchant getLastMerchant() {
		Merchant merchant = null;
		try {
			
			QueryBuilder<Merchant, String> qb = merchantDao.queryBuilder();
			qb.orderBy("update_at", DESC);
			
			PreparedQuery<Merchant> preparedQuery = qb.prepare(); 
			merchant = merchantDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoMerchant getLastMerchant error", e);
		}
		return merchant;
	}
	
	public void updateMerchantList(final List<Merchant> listMerchant, final int flag) {
		try {
			// The flag is checked for every merchant inside one batch task. The first exception
			// stops the loop and is only printed as a stack trace; the caller is not told.
			merchantDao.callBatchTasks(new Callable<Void>() {
				public Void call() throws Exception {
					for (Merchant merchant : listMerchant) {
						switch (flag) {
							case INSERT:
								merchantDao.create(merchant);
								break;
							case UPDATE:
								merchantDao.update(merchant);
								break;
							case DELETE:
								merchantDao.delete(merchant);
								break;
							case INSERT_UPDATE:
								merchantDao.createOrUpdate(merchant);
								break;
						}
						
					}
					return null;
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
