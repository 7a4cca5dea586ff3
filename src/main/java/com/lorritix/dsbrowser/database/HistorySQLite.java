/*
 * Stores history rows of url, title and date in history_tab, using a database handle obtained from
 * BrowserSQLite. The constructor opens the database and creates the table when tabbleIsExist
 * reports it missing. insertUrl looks up the url first, then either inserts a new row or updates
 * the rows matching that url. Records pass in and out as HashMaps keyed "url", "title" and "date".
 */
package com.lorritix.dsbrowser.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistorySQLite {
	private String TabName ="history_tab";
	private SQLiteDatabase db;
	private String kEY_STRING="url";
	public HistorySQLite() {		
		super();
		// Each new instance reopens the database, and the handle BrowserSQLite keeps is replaced
		// by this newly opened one.
		db = BrowserSQLite.getInstance().openBrowserSQLite();
		if(!BrowserSQLite.getInstance().tabbleIsExist(TabName)){
			db.execSQL("create table "
					+ TabName
					+ " (url varchar(300), title varchar(100),date varchar(100));");
		}
	}
	
	/********* 添加数据 ***********/
	public void insertUrl(HashMap<String,String> band) {
		// An empty url matches the whole table in queryUrlInfo, so once any row exists it goes to
		// updateTitle instead. A null url makes the lookup return an empty list, so a row is
		// inserted.
		List<HashMap<String,String>> records=queryUrlInfo(band.get("url"));
		if(records.size()==0){
			ContentValues initialValues = new ContentValues();
			initialValues.put("url", band.get("url"));
			initialValues.put("title", band.get("title"));
			initialValues.put("date", band.get("date"));
			db.insert(TabName, null, initialValues);
		}else{
			this.updateTitle(band);
		}
	}

	/********* 删除数据 ************/
	public boolean deleteTitle(String url) {
		// An empty url deletes every row. If the table was already empty, the code falls through
		// to the url match below and returns false.
		if(url.equals("")){
			if (db.delete(TabName, "", null) > 0) {
				return true;
			}
		}
		if (db.delete(TabName, kEY_STRING + "=?", new String[]{url}) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/********* 更新数据 ************/
	public boolean updateTitle(HashMap<String,String> band) {
		ContentValues args = new ContentValues();
		args.put("url", band.get("url"));
		args.put("title", band.get("title"));
		args.put("date", band.get("date"));
		// Rewrites every row whose url equals the map's url and returns false when none match;
		// String.valueOf turns a null url into the text "null".
		if (db.update(TabName,args,kEY_STRING +"=?", new String[]{String.valueOf(band.get("url"))}) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/******** 根据url 查询记录 ***********/
	public List<HashMap<String,String>> queryUrlInfo(String url){
		List<HashMap<String, String>> records = new ArrayList<HashMap<String,String>>();
		Cursor mCursor = null;
		try {
			// An empty url lists all rows, capped at 50. Dates are varchar, so DESC compares text,
			// and "9" sorts before "10".
			if (url.equals("")) {
				mCursor = db.query(false, TabName,new String[] {"url","title","date"},"",null, null, null, "date DESC","50");
			} else {
				mCursor = db.query(false, TabName,new String[] {"url","title","date"},kEY_STRING +"=?",new String[]{url}, null, null, "date DESC","50");
			}
			while (mCursor.moveToNext()) {
				HashMap<String,String> map=new HashMap<String, String>();
				map.put("url", mCursor.getString(mCursor.getColumnIndex("url")));
				map.put("title", mCursor.getString(mCursor.getColumnIndex("title")));
				map.put("date", mCursor.getString(mCursor.getColumnIndex("date")));
				records.add(map);
			}
			return records;
		} catch (Exception e) {
			return records;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}
	
	public void closeTab(){
		db.close();
	}
}
