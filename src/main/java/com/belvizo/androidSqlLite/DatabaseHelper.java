/*
 * Opens the app's SQLite database through OrmLite, creating the two chat tables when the database
 * is first created and handing out cached DAOs for them. The constructor passes a raw config
 * resource so OrmLite can take table definitions from it. onCreate builds both tables. Each getter
 * creates its DAO on the first call and reuses it afterwards. Closing the helper drops both cached
 * DAOs, so a getter called after close builds a new one.
 */
package com.belvizo.androidSqlLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import chat.data.GroupChatData;
import chat.data.PersonalChatData;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belvizo.avatar.R;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "doodleMobile.db";
	private static final int DATABASE_VERSION = 1;
	
	private RuntimeExceptionDao<PersonalChatData, String> personalChatDataDao = null;
	private RuntimeExceptionDao<GroupChatData, String> groupChatDataDao = null;
	
	public DatabaseHelper(Context context){
		 super(context,DATABASE_NAME, null, DATABASE_VERSION,R.raw.ormlite_config);
		 Log.i(DatabaseHelper.class.getSimpleName(), "construct....");
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			 Log.i(DatabaseHelper.class.getSimpleName(), "onCreate");
	            // Any SQLException from table creation is logged and rethrown as an unchecked
	            // exception, so a failed create fails the open instead of leaving a database
	            // without its tables.
	            customeOnCreate(connectionSource);
	        } catch (SQLException e) {
	            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
	            throw new RuntimeException(e);
	        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	@Override
	public void close() {
	    super.close();
	    customeOnClose();
	}
	
	private void customeOnCreate(ConnectionSource connectionSource) throws SQLException{
	    TableUtils.createTable(connectionSource, PersonalChatData.class);
	    TableUtils.createTable(connectionSource, GroupChatData.class);
	}
	
	private void customeOnUpgrade(ConnectionSource connectionSource) throws SQLException {
	    TableUtils.dropTable(connectionSource, PersonalChatData.class, true);
	    TableUtils.dropTable(connectionSource,GroupChatData.class,true);
	}
	
	private void customeOnClose() {
	    personalChatDataDao = null;
	    groupChatDataDao = null;
	}
	
	public RuntimeExceptionDao<PersonalChatData, String> getPersonalDataDao() {
	    // Lazy: the first call asks OrmLite for the DAO keyed by a String id, and every later call
	    // until close returns that same instance.
	    if (personalChatDataDao == null) {
	        personalChatDataDao = getRuntimeExceptionDao(PersonalChatData.class);
	    }
	    return personalChatDataDao;
	}
	
	public RuntimeExceptionDao<GroupChatData, String> getGroupDataDao() {
	    if (groupChatDataDao == null) {
	    	groupChatDataDao = getRuntimeExceptionDao(GroupChatData.class);
	    }
	    return groupChatDataDao;
	}
}
