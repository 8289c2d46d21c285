package com.bravofen.app.baseFunction;

import android.content.Context;

import com.bravofen.app.common.Utility;

import java.util.UUID;

/**
 * Static access to the application context and the device identity.
 */
public class GeneralHelper {
	private static Context sContext = null;

	public static void init(Context context){
		sContext = context.getApplicationContext();
	}

	public static Context getApplicationContext(){
		return sContext;
	}

	public static String getString(int resId){
		return sContext.getString(resId);
	}

	// A random id made on the first call and kept in the preferences
	public static String getDeviceID(){
		String id = Utility.readPreference("device_id");
		if(null == id){
			id = UUID.randomUUID().toString();
			Utility.savePreference("device_id", id);
		}
		return id;
	}

	// The last page has closed: a HUD still showing goes. The helpers and page records stay, so the
	// app can start again, and a page that is just starting still finds its info.
	public static void release(){
		StaticFunction.getMessageHelper().dismissProcessing();
	}
}
