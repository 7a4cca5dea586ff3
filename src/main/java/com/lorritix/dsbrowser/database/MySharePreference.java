/*
 * Lazily creates one instance that reads and writes login and startup values in a
 * SharedPreferences file named after the app's package. Each store or clear method writes one key
 * and saves it with commit(), which writes synchronously. Each getter reads the key back with a
 * fixed default: userName, password, createTime and uuid default to null, token to "", and
 * accountid to "1". autoLogin, firstLogin and startState default to true. The clear methods write
 * a value back rather than removing the key.
 */
package com.lorritix.dsbrowser.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorritix.dsbrowser.app.DsBrowserApp;

public class MySharePreference {
	private static MySharePreference prefer=null;
	private Context context;
	private SharedPreferences settings;
	private String packName="";
	
	private MySharePreference(){
		this.context = DsBrowserApp.getAppContext();
		packName=context.getPackageName();
		// Using the package name as the file name means every caller shares one preferences file,
		// and MODE_PRIVATE limits it to this app.
		settings = context.getSharedPreferences(packName,Context.MODE_PRIVATE); 
	}
	
	public static MySharePreference getInstance(){
		if(prefer==null){
			prefer=new MySharePreference();
		}
		return prefer;
	}
	
	// 用户登录成功后 保存登录用户的UserName
	public void storeUserName(String userName) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userName", userName);
		editor.commit();
	}
	public String getUserName() {
		// Returns null until storeUserName runs, and again after clearUserName.
		return settings.getString("userName", null);
	}
	public void clearUserName() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userName", null);
		editor.commit();
	}
	
	// 保存用户是否选择了自动登录
	public void StoreAutoLogin(boolean login) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autoLogin", login);
		editor.commit();
	}
	public boolean getAutoLogin(){
		// Defaults to true, so auto login counts as chosen until StoreAutoLogin(false) is saved.
		return settings.getBoolean("autoLogin", true);
	}
	
	// 用户登录成功后 保存登录用户的Password
	public void storePassword(String password) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("password", password);
		editor.commit();
	}
	public String getPassword() {
		return settings.getString("password", null);
	}
	public void clearPassword() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("password", null);
		editor.commit();
	}
	
	// 用户登录成功后 保存登录用户的Accountid
	public void storeAccountid(String password) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("accountid", password);
		editor.commit();
	}
	public String getAccountid() {
		// The default and the cleared value are both "1", so a caller cannot tell a cleared id
		// from a stored "1".
		return settings.getString("accountid", "1");
	}
	public void clearAccountid() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("accountid", "1");
		editor.commit();
	}
	
	// 用户登录成功后 保存登录用户的Token
		public void storeToken(String password) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("token", password);
			editor.commit();
		}
		public String getToken() {
			// The default and the cleared value are both "", so callers test for an empty string
			// rather than null.
			return settings.getString("token", "");
		}
		public void clearToken() {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("token", "");
			editor.commit();
		}
	// 保存注册日期
	public void storeCreateTime(String time) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("createTime", time);
		editor.commit();
	}
	public String getCreateTime() {
		return settings.getString("createTime", null);
	}
	// 保存是否是第一登录
	public void storeFirstLogin(boolean isFirstLogin) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("firstLogin", isFirstLogin);
		editor.commit();
	}
	public boolean getFirstLogin(){
		// Reads true until storeFirstLogin(false) is saved.
		return settings.getBoolean("firstLogin", true);
	}
	
	// 保存app启动状态
	public void storeStartState(boolean isFirstStart) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("startState", isFirstStart);
		editor.commit();
	}
	public boolean getStartState(){
		// Reads true until storeStartState(false) is saved.
		return settings.getBoolean("startState", true);
	}
	
	// 保存UUID
	public void storeUUID(String uuid) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uuid", uuid);
		editor.commit();
	}
	public String getUUID() {
		// Null until storeUUID runs; no method here creates or clears the value.
		return settings.getString("uuid", null);
	}
}
