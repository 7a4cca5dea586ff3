/*
 * Decodes a raw resource into a Bitmap in the pixel config the caller asks for, for example
 * RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888.
 */
package com.lorritix.dsbrowser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitMapManage {
	/**
	 * 按指定的Config读取资源图片
	 */
	public static Bitmap readBitmap(Context context, int resId, Bitmap.Config config) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = config;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}
}
