/*
 * Sends user feedback to the help endpoint and returns the "state" string from the JSON reply. The
 * content, email, device details, stored token and a fixed market ID all go in the query string of
 * a bodyless POST. A failed request or an unparsable reply leaves the result null.
 */
package com.lorritix.dsbrowser.service;

import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.database.MySharePreference;
import com.lorritix.dsbrowser.util.EncryptionMD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SuggestSubmitService {
	private static String path = "http://api.service.example/service/syshelp.ashx?action=2&Content=";

	public static String postGetResult(AppInfo appInfo, String Content,
			String Email) {
		String strUrlPath = path;
		String state = null;
		// The token is read from the preferences singleton on every call, so it is whatever value
		// was saved last.
		String token = MySharePreference.getInstance().getToken();

		// Only Content, Email and Model are percent-encoded; the versions, OS type, IMEI and token
		// are inserted as they are. urlMd5 receives "2", the same value as the action parameter in
		// path. If encoding threw, the request would go to the bare path.
		try {
			strUrlPath = path + URLEncoder.encode(Content, "utf8") + "&Email="
					+ URLEncoder.encode(Email, "utf8") + "&Model="
					+ URLEncoder.encode(appInfo.getModel(), "utf8")
					+ "&OSType=" + appInfo.getOSType() + "&SysVers="
					+ appInfo.getSysVers() + "&AppVers=" + appInfo.getAppVers()
					+ "&imei=" + appInfo.getDeviceId() + "&token=" + token
					+ "&marketID=16"
					+ EncryptionMD5.urlMd5("2", appInfo.getDeviceId());
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		
		try {
			// 实例化HttpClient
			HttpClient client = new DefaultHttpClient();
			// 实例化Http Post
			HttpPost post = new HttpPost(strUrlPath);
			// 获取相应
			HttpResponse response = client.execute(post);
			String strResult = EntityUtils.toString(response.getEntity());

			JSONObject jsObject = new JSONObject(strResult);

			// A reply without a "state" key throws here, and state stays null.
			state = jsObject.getString("state");
		} catch (Exception e) {

			e.printStackTrace();
		}

		return state;
	}
}
