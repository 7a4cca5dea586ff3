/*
 * Lazily creates one shared instance that opens or creates the private database "piano.db" through
 * the application context. It keeps the handle in a field that every other method reads, so
 * openBrowserSQLite must run first. Each call to openBrowserSQLite replaces that handle.
 * HistorySQLite and WebMarkSQLite open the database here, then call tabbleIsExist before creating
 * their own tables.
 */
package com.lorritix.dsbrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorritix.dsbrowser.app.DsBrowserApp;

public class BrowserSQLite {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static BrowserSQLite browserSQLite = null;
	/**
	 * Null until openBrowserSQLite runs; the other methods throw or fail on it before then.
	 */
	private SQLiteDatabase db;
	public static BrowserSQLite getInstance(){
		 if (browserSQLite == null) {
			 browserSQLite = new BrowserSQLite();
		 }
		 return browserSQLite;
	}
	/********** 打开数据库 *********/
	public SQLiteDatabase openBrowserSQLite(){
		db = DsBrowserApp.getAppContext()
			.openOrCreateDatabase("piano.db", Context.MODE_PRIVATE, null);
		return db;
	}
	/********** 关闭数据库 ********/
	public void closeBrowserSQLite(){
		db.close();
	}
	/******** 判断数据库中是否存在某个表格 *********/
	public boolean tabbleIsExist(String tableName){  
		boolean result = false;  
		if(tableName == null){  
		   return false;  
		}  
		// Any exception inside the try, including a null handle, leaves result false, so a failed
		// check reads as a missing table.
		try{  
			// Counts sqlite_master entries of type table with the trimmed name; for example,
			// "history_tab " matches history_tab, giving a count of 1 and a result of true.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='" + tableName.trim() + "' ";
			Cursor cursor= db.rawQuery(sql, null);  
			if(cursor.moveToNext()){  
				int count = cursor.getInt(0);  
				if(count>0){  
					   result = true;  
				}  
				}                  
			cursor.close();
			} catch (Exception e){  
			}                
		   return result;  
		}
	/**
	 * 删除并重新创建titles表格
	 */
	public void createTab(){
		// Dropping first lets the method be called repeatedly, but every existing titles row is
		// lost each time.
		db.execSQL("DROP TABLE IF EXISTS titles");
		db.execSQL("create table titles (_id integer primary key autoincrement, isbn text not null, title text not null, publisher text not null);"
		); 
	}
	/********* 添加数据 ***********/
	public void insertTitle(){
		ContentValues initialValues = new ContentValues();
		initialValues.put("isbn", "isbn1");
		initialValues.put("title", "title1");
		initialValues.put("publisher", "publisher1");
		db.insert("titles", null, initialValues);
	}
	public String queryTitle(){
		Cursor c=null;
		// Reads only the row with _id 1; with no such row the loop never runs and "" is returned.
		// Row (1, isbn1, title1, publisher1) gives "1,isbn1,title1", because publisher is selected
		// but never appended.
		c = db.query(false,"titles", new String[]{"_id","isbn","title","publisher"},"_id=1",null,null, null, null, null);
		String info = "";
		while(c.moveToNext()){
			info += c.getInt(c.getColumnIndex("_id")) + ",";
			info += c.getString(c.getColumnIndex("isbn")) + ",";
			info += c.getString(c.getColumnIndex("title"));
		}
		c.close();
		return info;
	}
}
