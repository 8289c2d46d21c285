/*
 * Converts between px, dp and sp using the context's display metrics, and supplies small display
 * helpers. These helpers trim a date string, wrap a search term in an HTML font tag for
 * highlighting, and map bulletin type and method codes to string resource ids.
 */
package com.bravofen.app.baseFunction;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bravofen.app.ui.R;

public class Utils {
	/**
	 * This is an instance method, unlike the rest. It divides by densityDpi/160 with no rounding,
	 * so 100 px at 320 dpi gives 50.0 dp.
	 */
	public float convertPixelsToDp(Context context,float px) {
		   DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		   return px / (metrics.densityDpi / 160f);
	}

	/**
	 * Adding 0.5 before the int cast rounds non-negative results to the nearest integer. For
	 * example, 100 px at density 3.0 gives 33.33 + 0.5, which casts to 33.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Truncates rather than rounds: 10.5 dp at 240 dpi is 15.75, returned as 15.
	 */
	public static int convertDpToPixelInt(Context context, float dp) {
		   DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		   return (int) (dp * (metrics.densityDpi / 160f));
	}

	public static float convertDpToPixel(Context context, float dp) {
		   DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		   return dp * (metrics.densityDpi / 160f);
	 }

	
	public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font size setting, so results vary with that setting.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
    
    // Keeps at most the first 10 characters (the yyyy-MM-dd part)
    public static String getDate(String strdate) {
    	String strTextDate = "";
    	// A null input returns an empty string instead of throwing.
    	if( strdate != null ) {
    		strTextDate = strdate;
			int nCount = strdate.length();
			if (nCount > 10) {
				strTextDate = strdate.substring(0, 10);
			}
    	}
		return strTextDate;
	}	
    
	// Wraps the first occurrence of filter in a highlight font tag
	public static String formateTitle(String title,String filter){
		String titleFormat = title;
		// Only the first match is wrapped. For example, "abab" with filter "b" gives "a", the
		// tagged "b", then "ab". A null title or filter throws.
		int start = title.indexOf(filter);
		if(-1 != start){
			String pre = title.substring(0, start);
			String next = title.substring(start + filter.length(), title.length());
			titleFormat = pre + "<font color=\"#12a5ea\">" + filter + "</font>" + next;
		}
		return titleFormat;
	}
	
	public static int getBulletinTypId(String code) {

		// An unknown code returns 0, which Android never uses as a resource id, so callers should
		// test for it before looking the id up. A null code throws.
		int nId = 0;
		if (code.equals(Define.BulletinType.BULLETIN_1)) {
			nId = R.string.bulletin_class_010001;
		} else if (code.equals(Define.BulletinType.BULLETIN_2)) {
			nId = R.string.bulletin_class_010002;
		} else if (code.equals(Define.BulletinType.BULLETIN_3)) {
			nId = R.string.bulletin_class_010003;
		} else if (code.equals(Define.BulletinType.BULLETIN_4)) {
			nId = R.string.bulletin_class_010004;
		} else if (code.equals(Define.BulletinType.BULLETIN_5)) {
			nId = R.string.bulletin_class_010005;
		} else if (code.equals(Define.BulletinType.BULLETIN_6)) {
			nId = R.string.bulletin_class_010006;
		}

		return nId;
	}

	public static int getBulletinMethodId(String code) {

		int nId = 0;
		if (code.equals(Define.BulletinMethod.METHOD_1)) {
			nId = R.string.bulletin_method_000001;
		} else if (code.equals(Define.BulletinMethod.METHOD_2)) {
			nId = R.string.bulletin_method_000002;
		} else if (code.equals(Define.BulletinMethod.METHOD_3)) {
			nId = R.string.bulletin_method_000003;
		} else if (code.equals(Define.BulletinMethod.METHOD_4)) {
			nId = R.string.bulletin_method_000004;
		} else if (code.equals(Define.BulletinMethod.METHOD_5)) {
			nId = R.string.bulletin_method_000005;
		}

		return nId;
	}
	
}
