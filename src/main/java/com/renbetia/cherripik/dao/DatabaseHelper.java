/*
 * Opens the app's SQLite database through OrmLite and hands out one cached DAO for each of six
 * entity types. A first creation makes every table. On a version change the category, brand,
 * category-location and category-location-detail tables are dropped and rebuilt, while the
 * location and offer-record tables are kept. A move from version 1 to 2 also adds a homeLocation
 * column to the location table and flags the saved home row. Each DAO getter builds its DAO on the
 * first call and reuses it on later calls.
 */
package com.renbetia.cherripik.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.model.BrandDTO;
import com.renbetia.cherripik.model.CategoryDTO;
import com.renbetia.cherripik.model.CategoryLocationDTO;
import com.renbetia.cherripik.model.CategoryLocationDetailDTO;
import com.renbetia.cherripik.model.MyLocationDTO;
import com.renbetia.cherripik.model.OfferRecordDTO;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "CherriPik.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 2;

	/**
	 * Filled lazily by the getters below. close() sets four of these six back to null, so the next
	 * call to one of those getters builds a new DAO.
	 */
	private Dao<CategoryDTO, Integer> categoryDao = null;
	private Dao<MyLocationDTO, Integer> myLocationDao = null;
	private Dao<BrandDTO, Integer> brandDao = null;
	private Dao<CategoryLocationDTO, Integer> categoryLocationDao = null;
	private Dao<CategoryLocationDetailDTO, Integer> categoryLocationDetailDao = null;
	private Dao<OfferRecordDTO, Integer> offerRecordDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, CategoryDTO.class);
			TableUtils.createTableIfNotExists(connectionSource, BrandDTO.class);
			TableUtils.createTableIfNotExists(connectionSource, CategoryLocationDTO.class);
			TableUtils.createTableIfNotExists(connectionSource, CategoryLocationDetailDTO.class);
			
			// check if myloactiondto table exists
			String queryForTables = "SELECT name FROM sqlite_master WHERE type='table' AND name='"
									+ MyLocationDTO.class.getSimpleName().toLowerCase() + "'";
			Cursor cursor = db.rawQuery(queryForTables, null);
			boolean contains = false;
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					cursor.close();
					contains = true;
				}
				cursor.close();
			}
			if(contains == false)
				TableUtils.createTableIfNotExists(connectionSource, MyLocationDTO.class);
			
			// check if offerrecorddto table exists
			queryForTables = "SELECT name FROM sqlite_master WHERE type='table' AND name='"
					+ OfferRecordDTO.class.getSimpleName().toLowerCase() + "'";
			cursor = db.rawQuery(queryForTables, null);
			contains = false;
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					cursor.close();
					contains = true;
				}
				cursor.close();
			}
			if(contains == false)
				TableUtils.createTableIfNotExists(connectionSource, OfferRecordDTO.class);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
	 * the various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The third argument true makes OrmLite ignore errors such as a missing table. The
			// location and offer-record tables are never dropped here, so their rows survive the
			// upgrade.
			TableUtils.dropTable(connectionSource, CategoryDTO.class, true);
			// Only the exact 1-to-2 pair runs this migration; any other pair of versions skips it.
			if(oldVersion == 1 && newVersion ==2){
				MyLocationDTO myLocationDTO;
				String sql = "ALTER TABLE `" + MyLocationDTO.class.getSimpleName().toLowerCase() + "` " +
						"ADD COLUMN homeLocation BOOLEAN;";
				// The column must be added before the update below, because update writes every
				// mapped field, including homeLocation.
				getMyLocationDao().executeRaw(sql);
				// Preferences hold the home location's id under homeLocId, with -1 meaning none.
				// The row with that id, if it exists, is then marked as the home location.
				int homeLocId = DataUtils.getPrefs().getInt("homeLocId", -1);
				if(homeLocId != -1){
					Dao<MyLocationDTO, Integer> locationDao = getMyLocationDao();
					Map<String, Object> fieldValues = new HashMap<String, Object>();
					fieldValues.put("id", homeLocId);
					List<MyLocationDTO> myLocationDTOs = locationDao.queryForFieldValues(fieldValues);
					if (myLocationDTOs != null && myLocationDTOs.size() > 0) {
						myLocationDTO = myLocationDTOs.get(0);
						myLocationDTO.setHomeLocation(true);
						locationDao.update(myLocationDTO);
					}
				}
			}
			TableUtils.dropTable(connectionSource, BrandDTO.class, true);
			TableUtils.dropTable(connectionSource, CategoryLocationDTO.class, true);
			TableUtils.dropTable(connectionSource, CategoryLocationDetailDTO.class, true);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// after we drop the old databases, we create the new ones
		onCreate(db, connectionSource);
	}

	/**
	 * Close the database connections and clear cached DAOs.
	 */
	@Override
	public void close() {
		super.close();
		MyLog.i(getClass().getSimpleName(), "@@@@@@@@@@@@@@@@database connection closed");
		// Only four of the six cached DAOs are cleared here; the category-location and detail DAOs
		// stay cached.
		categoryDao = null;
		myLocationDao = null;
		brandDao = null;
		offerRecordDao = null;
	}
	
	/**
	 * Returns the Database Access Object (DAO) for our CategoryDTO class. It will create it or just give the cached
	 * value.
	 */
	public Dao<CategoryDTO, Integer> getCategoryDao() throws SQLException {
		if (categoryDao == null) {
			categoryDao = getDao(CategoryDTO.class);
		}
		return categoryDao;
	}
	
	/**
	 * Follows the same null-check pattern as every getter here. It is not synchronized, and a
	 * SQLException from getDao propagates to the caller.
	 */
	public Dao<MyLocationDTO, Integer> getMyLocationDao() throws SQLException {
		if (myLocationDao == null) {
			myLocationDao = getDao(MyLocationDTO.class);
		}
		return myLocationDao;
	}
	
	public Dao<BrandDTO, Integer> getBrandDao() throws SQLException {
		if (brandDao == null) {
			brandDao = getDao(BrandDTO.class);
		}
		return brandDao;
	}
	
	public Dao<CategoryLocationDTO, Integer> getCategoryLocationDao() throws SQLException {
		if (categoryLocationDao == null) {
			categoryLocationDao = getDao(CategoryLocationDTO.class);
		}
		return categoryLocationDao;
	}
	
	public Dao<CategoryLocationDetailDTO, Integer> getCategoryLocationDetailDao() throws SQLException {
		if (categoryLocationDetailDao == null) {
			categoryLocationDetailDao = getDao(CategoryLocationDetailDTO.class);
		}
		return categoryLocationDetailDao;
	}
	
	public Dao<OfferRecordDTO, Integer> getOfferRecordDao() throws SQLException {
		if (offerRecordDao == null) {
			offerRecordDao = getDao(OfferRecordDTO.class);
		}
		return offerRecordDao;
	}
	
}
