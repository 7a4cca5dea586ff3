/*
 * Joins the device id and the saved token with a "|" in getImei, and sendToken overwrites the
 * saved token with the given value.
 */
package com.lorritix.dsbrowser;

import android.content.Context;

import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.database.MySharePreference;

public class JsSendToken {
	private Context context;
	public JsSendToken(Context context) {
		this.context=context;
	}
	public String getImei() {
		return AppInfo.getInit(context).getDeviceId()+"|"+MySharePreference.getInstance().getToken();
	}
	public void sendToken(String token){
		MySharePreference.getInstance().storeToken(token);
	}
}
