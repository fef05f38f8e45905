/*
 * Wraps one SQLite database, opened in the app's databases directory, and adds string-built select
 * and create helpers around a fixed six-column favor table keyed by videoId. Every method works
 * through mDb, so the constructor must have opened it first. favorTableCreate makes the table,
 * favorInsert checks favorSelect before inserting, and favorDelete removes rows by videoId. Reads
 * come back as lists of maps from column name to value text. Failures are caught and then logged
 * or dropped, never thrown.
 */
package com.cydavia.btscam.support;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SqliteQuery {

	private SQLiteDatabase mDb;
	private SqliteQuery.OpenHelper opener;
	
	public SqliteQuery(Context context, String dbName) {
		try {
			// The helper gets an absolute path under the app's databases directory at version 1.
			// If opening throws, mDb stays null and each later call fails inside its own catch
			// block.
			opener = new SqliteQuery.OpenHelper(context, "/data/data/" + context.getPackageName() + "/databases/" + dbName , null, 1);
	        mDb = opener.getWritableDatabase();
		}
		catch (Exception e){

		}
    }
	
	@SuppressLint("NewApi")
	public ArrayList<HashMap> selectTable(ArrayList<String> column, String TableName, String where) {
		ArrayList<HashMap> resultList = new ArrayList<HashMap>();
		try {
			// Each column is appended with a trailing comma and the last character is then cut, so
			// [videoId, title] gives "select videoId,title".
			String sql = "select ";
			for (int i=0 ; i < column.size() ; i++) {
				sql += column.get(i) + ",";
			}
			sql = sql.substring(0, sql.length()-1);
			
			// An empty where string selects all rows. A null one throws here, and the caught
			// exception leaves the returned list empty.
			if (where.equals("")) 
				sql += " from " + TableName;
			else 
				sql += " from " + TableName + " where " + where;
			
			Cursor cursor = mDb.rawQuery(sql, null);
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) { 
	        	HashMap hash = new HashMap();
	        	// Values are keyed by the requested column at the same index, so the column list
	        	// and the cursor's columns must line up. NULL and blob cells fall to default and
	        	// leave their key out of the map.
	        	for( int i = 0 ; i < cursor.getColumnCount() ; i++ ) {
	        		switch (cursor.getType(i)) {
	        		case Cursor.FIELD_TYPE_INTEGER :	 hash.put(column.get(i),	String.valueOf(cursor.getInt(i)));		break;
	        		case Cursor.FIELD_TYPE_FLOAT :		 hash.put(column.get(i),	String.valueOf(cursor.getFloat(i)));	break;
	        		case Cursor.FIELD_TYPE_STRING :		 hash.put(column.get(i),	String.valueOf(cursor.getString(i)));	break;
	        		default: break;
	        		}
	        	}
	        	resultList.add(hash);
	        	cursor.moveToNext();
	        }
			cursor.close();
		}
		catch (Exception e) {
            e.printStackTrace();
		}
		return resultList;
	}
	
	// Insert table
	public boolean insertTable(String TABLE_NAME, ContentValues contentValue) {
		// True only means that insert did not throw.
		boolean result = false;
		try {
			mDb.insert(TABLE_NAME, null, contentValue);
			result = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean createTable(String TABLE_NAME, ArrayList<String> keyColumn) {

		try {
			String sql = "";
			String column = "";
			// The first name becomes the primary key and the rest become typeless columns, so
			// [videoId, thumbUrl] yields "create table favor (videoId primary key,thumbUrl)".
			for (int i = 0; i < keyColumn.size(); i++) {
				if (i == 0) {
					column += keyColumn.get(0) + " primary key,";
				} else {
					column += keyColumn.get(i) + ",";
				}
			}
			sql = "create table " + TABLE_NAME + " (" + column.substring(0, column.length() - 1) + ")";
			mDb.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}
	
	public void favorInsert(String videoId, String thumbUrl, String title, String date, String hits, String playTime, String extra) {
		try {
			// Quotes in the id are doubled for the SQL literal, so a'b becomes 'a''b'. If a row
			// with this id already exists, the call ends without inserting.
			ArrayList<HashMap> resultData = favorSelect("videoId = '"  + String.valueOf(videoId).replace("'", "''") + "'");
			if( resultData.size() > 0 ) {
				return ;
			}

			ContentValues record = new ContentValues();
			// put some information into the record.
			record.put("videoId", videoId);
			record.put("thumbUrl", thumbUrl);
			record.put("title", title);
			record.put("date",  date);
			record.put("hits",  hits);
			record.put("playTime",  playTime);
			insertTable("favor", record);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<HashMap> favorSelect(String where) {
		ArrayList<String> columns = new ArrayList<String>();
		columns.add("videoId");
		columns.add("thumbUrl");
		columns.add("title");
		columns.add("date");
		columns.add("hits");
		columns.add("playTime");

		ArrayList<HashMap> favorData = selectTable(columns, "favor", where);

		for (int i = 0; i < favorData.size(); i++) {
			HashMap hashMap = favorData.get(i);
			hashMap.put("videoId", hashMap.get("videoId"));
			hashMap.put("thumbUrl", hashMap.get("thumbUrl"));
			hashMap.put("title", hashMap.get("title"));
			hashMap.put("date", hashMap.get("date"));
			hashMap.put("hits", hashMap.get("hits"));
			hashMap.put("playTime", hashMap.get("playTime"));

			favorData.set(i, hashMap);
		}

		return favorData;
	}

	public void favorTableCreate() {
		ArrayList<String> columns = new ArrayList<String>();
		columns.add("videoId");
		columns.add("thumbUrl");
		columns.add("title");
		columns.add("date");
		columns.add("hits");
		columns.add("playTime");

		createTable("favor", columns);
	}

	public void favorDelete(String videoId) {
		try {
			String sql = "delete from favor WHERE videoId=?";
			// The id is bound as a parameter, and any failure is silently ignored.
			mDb.execSQL(sql, new Object[]{videoId});
		}
		catch (Exception e) {
		}
	}
	
	// Table 존재여부 알아내기
	public boolean isTable(String tablename) {
		try {
			// Looks up sqlite_master with the name bound. Returns true when at least one table
			// matches, and false on no match or any error.
			String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name = ?";
			Cursor cursor = mDb.rawQuery(sql, new String[]{tablename});
	        cursor.moveToFirst();
	        if (cursor.getCount() > 0) {
	              cursor.close();
	              return true;
	        }
	        cursor.close();
		}
		catch (Exception e) {
		}
        return false;
	}

	/**
	 * Both callbacks are empty, so the helper gives the file no schema and tables come only from
	 * createTable.
	 */
	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	        super(context, name, null, version);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {	    	
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	    	
	    }
	}
}
