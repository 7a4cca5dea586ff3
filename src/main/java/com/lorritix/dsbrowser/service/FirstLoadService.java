/*
 * Posts the device IMEI and token to the home endpoint and reads back a JSON reply whose "data"
 * field holds another JSON object. From that object it returns the Token, Url and Quantity values
 * in a map under the keys "token", "url" and "quantity". Every parameter travels in the query
 * string, and the POST itself has no body. Any failure, from the network to a missing field, makes
 * the method return null rather than a partly filled map.
 */
package com.lorritix.dsbrowser.service;

import com.lorritix.dsbrowser.util.EncryptionMD5;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FirstLoadService {
	
	private static String path = "http://api.service.example/service/home.ashx?imei=";

	public HashMap<String, String> postGetResult(String imei, String token) {
		// Whatever EncryptionMD5.urlMd5 returns for token and imei is appended directly after the
		// token value.
		String strUrlPath = path + imei + "&token=" + token
				+ EncryptionMD5.urlMd5(token, imei);
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connecting may take up to 10 seconds and each socket read up to 20 seconds; after
			// that the call throws and the method returns null.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(strUrlPath);
			HttpResponse response = httpclient.execute(httppost);
			String strResult = EntityUtils.toString(response.getEntity());

			JSONObject jsObject = new JSONObject(strResult);
			// The data value is read as text and parsed a second time, so the reply must carry a
			// JSON object under that key.
			String data = jsObject.getString("data");
			JSONObject json = new JSONObject(data);
			resultMap.put("token", json.getString("Token"));
			resultMap.put("url", json.getString("Url"));
			resultMap.put("quantity", json.getString("Quantity"));

		} catch (Exception e) {

			resultMap = null;
		}

		return resultMap;
	}
}
