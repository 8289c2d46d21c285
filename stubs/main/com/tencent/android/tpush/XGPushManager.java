// Stand-in for the Tencent XG push SDK's manager (com.tencent.android.tpush.XGPushManager), which no registry serves.
// Registration hands out a token kept in the app's preferences; local notifications are kept in memory.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class XGPushManager {

    private static final String PREFS = "xg_push_stand_in";

    private static final String KEY_TOKEN = "token";

    /** Local notifications scheduled and not cleared, oldest first. */
    public static final List<XGLocalMessage> localMessages = Collections.synchronizedList(new ArrayList<XGLocalMessage>());

    private XGPushManager() {
    }

    /** Reports this install's push token to onSuccess with flag 0. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (XGPushManager.class) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static void addLocalNotification(Context context, XGLocalMessage message) {
        localMessages.add(message);
    }

    public static void clearLocalNotifications(Context context) {
        localMessages.clear();
    }
}
