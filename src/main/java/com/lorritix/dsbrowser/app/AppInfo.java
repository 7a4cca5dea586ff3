/*
 * Lazily created singleton that gives device and app details: a stored random device id, the app's
 * version name, the device model, an OS type code and the OS release. Only the application context
 * is kept, so passing an activity to getInit does not hold on to that activity.
 */
package com.lorritix.dsbrowser.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorritix.dsbrowser.database.MySharePreference;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class AppInfo {
	private static AppInfo appInfo;
	private Context context;

	private AppInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AppInfo getInit(Context context) {
		// Not synchronized. The first caller's context is the one used, and contexts passed later
		// are ignored.
		if (appInfo == null) {
			appInfo = new AppInfo(context);
		}
		return appInfo;
	}

	/**
	 * 设备标识：首次生成UUID并保存
	 */
	public String getDeviceId() {
		String uuid = MySharePreference.getInstance().getUUID();
		// Null means no id has been stored yet; the new random UUID is stored, so later calls
		// return that same id.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			MySharePreference.getInstance().storeUUID(uuid);
		}
		return uuid;
	}

	public String getAppVers() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string stands for an unknown version when the package lookup fails.
			return "";
		}
	}

	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * 系统类型：1 为 Android
	 */
	public String getOSType() {
		return "1";
	}

	public String getSysVers() {
		return Build.VERSION.RELEASE;
	}
}
