/*
 * Asks the help endpoint (action 1) for version information, given the current version string vers
 * and the device IMEI taken from AppInfo. The reply's numeric state and the VersionNo, Link and
 * Memo fields of its nested data object are copied into a Versionbean. Unlike the other services,
 * it returns a bean even on failure, filled only up to the step that threw.
 */
package com.lorritix.dsbrowser.service;

import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.app.DsBrowserApp;
import com.lorritix.dsbrowser.database.Versionbean;
import com.lorritix.dsbrowser.util.EncryptionMD5;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdataVersionService {
	private static String path = "http://api.service.example/service/syshelp.ashx?action=1&market=16";

	public static Versionbean postGetResult(String vers) {
		String imei = AppInfo.getInit(DsBrowserApp.getAppContext())
				.getDeviceId();
		// urlMd5 receives "1", matching action=1 in path, together with the IMEI.
		String strUrl = path + "&imei=" + imei + "&vers=" + vers
				+ EncryptionMD5.urlMd5("1", imei);
		Versionbean version = new Versionbean();
		try {

			// 实例化HttpClient
			HttpClient client = new DefaultHttpClient();
			// 实例化Http Post
			HttpPost post = new HttpPost(strUrl);
			// 获取相应
			HttpResponse response = client.execute(post);
			String strResult = EntityUtils.toString(response.getEntity());

			JSONObject jsdata = new JSONObject(strResult);

			// The numeric state is stored as text, so 1 becomes "1". It is set before data is
			// parsed, so a reply without data still reports its state.
			version.setState(jsdata.getInt("state") + "");

			String data = jsdata.getString("data");
			JSONObject json = new JSONObject(data);

			version.setVersionNo(json.getString("VersionNo"));
			version.setLink(json.getString("Link"));
			version.setMemo(json.getString("Memo"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bean is never null; fields not reached before an exception keep their initial values
		// from Versionbean's constructor.
		return version;
	}

}
