/*
 * Builds coupon thumbnail cache keys; for example, id "42" gives thumbnail:42.
 */
package com.milenex.rhmessenger.util;

import java.text.MessageFormat;

public class BitmapKeyUtils {
	public static final String THUMBNAIL = "thumbnail";
	public static final String DETAIL = "detail";
	
	public static String getCouponThumbnailKey(String couponId){
		return MessageFormat.format("{0}:{1}", THUMBNAIL, couponId);
	}
}
