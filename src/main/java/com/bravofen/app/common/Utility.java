package com.bravofen.app.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bravofen.app.baseFunction.GeneralHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Preferences, local cache files and small helpers shared by the app.
 */
public class Utility {
	private static final String PREFERENCE_NAME = "bravofen";

	private static Context context() {
		return GeneralHelper.getApplicationContext();
	}

	// 读取配置, null when absent
	public static String readPreference(String key) {
		return context().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void savePreference(String key, String value) {
		context().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void deletePreference(String key) {
		context().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	// 读取本地缓存文件, null when there is none or it cannot be read
	@SuppressWarnings("unchecked")
	public static Map<String, Object> readLocalFile(String fileName) {
		File file = new File(context().getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (Map<String, Object>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	// 写入本地缓存文件; lists are copied, since sub-list views cannot be serialized
	public static void writeLocalFile(String fileName, Map<String, Object> data) {
		HashMap<String, Object> copy = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			Object value = entry.getValue();
			copy.put(entry.getKey(), value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context().getFilesDir(), fileName)));
			try {
				out.writeObject(copy);
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	public static void deleteFile(String fileName) {
		new File(context().getFilesDir(), fileName).delete();
	}

	// Where the app writes files that other apps (camera, installer) must reach; ends with "/"
	public static String getWritablePath() {
		File dir = context().getExternalFilesDir(null);
		if (dir == null) {
			dir = context().getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String SHA1(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			StringBuilder builder = new StringBuilder();
			for (byte b : digest.digest(text.getBytes("UTF-8"))) {
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// Current time as sent in "created"
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	// The first account on the device, or "" when there is none
	public static String possibleAccountName() {
		Account[] accounts = AccountManager.get(context()).getAccounts();
		return accounts.length > 0 ? accounts[0].name : "";
	}

	// Positive when version a is newer than b, negative when older, 0 when equal
	public static int versionCompare(String a, String b) {
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			int numA = i < partsA.length ? Integer.parseInt(partsA[i].trim()) : 0;
			int numB = i < partsB.length ? Integer.parseInt(partsB[i].trim()) : 0;
			if (numA != numB) {
				return numA - numB;
			}
		}
		return 0;
	}

	public static void dial(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	// Scales the bitmap and saves it as a JPEG under the writable path
	public static Bitmap zoomBitmap(String fileName, Bitmap bitmap, int width, int height) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		try {
			FileOutputStream out = new FileOutputStream(getWritablePath() + fileName);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
		}
		return scaled;
	}
}
