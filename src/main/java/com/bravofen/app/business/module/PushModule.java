/*
 * Registers the device for Tencent XG push, reports the tokens to DataSource, schedules a reminder
 * when the app pauses and clears local notifications on resume. It also pages through the user's
 * notification list. Registration runs in onStart, and its success hands the token to syncToken.
 * Both list loaders parse each element of the server's results array into a NotificationInfo with
 * Gson and store it in one shared list. The size of that list is the offset for the next page.
 */
package com.bravofen.app.business.module;

import com.google.gson.Gson;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.datasource.DataCallback;
import com.bravofen.app.datasource.DataSource;
import com.bravofen.app.ui.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushModule extends ModuleBase {

    private ArrayList<NotificationInfo> m_userNotifications;

    public PushModule() {
        m_userNotifications = new ArrayList<>();
    }

    @Override
    public void onStart() {
        XGPushManager.registerPush(GeneralHelper.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                // The success object is taken as the push token string.
                String pushToken = (String)o;
                PushModule.this.syncToken(pushToken);
            }

            @Override
            public void onFail(Object o, int i, String s) {

            }
        });
    }

    @Override
    public void onPause() {
        // Each pause adds a local reminder one week out, and onResume calls the library's clear of
        // local notifications.
        pushLocalNotification();
    }

    @Override
    public void onResume() {
        XGPushManager.clearLocalNotifications(GeneralHelper.getApplicationContext());
    }

    public void pushLocalNotification() {
        XGLocalMessage xgMessage = new XGLocalMessage();
        xgMessage.setTitle(GeneralHelper.getString(R.string.app_name));
        xgMessage.setContent(GeneralHelper.getString(R.string.text_local_notification));

        Date currentDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        // DAY_OF_YEAR rolls over month and year ends; for example, pausing on the 28th of December
        // schedules the reminder for the 4th of January at 14:00.
        c.add(Calendar.DAY_OF_YEAR, 7);
        currentDate = c.getTime();
        // The library takes the date as a yyyy-MM-dd string and the hour and minute as separate
        // strings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        xgMessage.setDate(formatter.format(currentDate));
        xgMessage.setHour("14");
        xgMessage.setMin("00");
        XGPushManager.addLocalNotification(GeneralHelper.getApplicationContext(), xgMessage);
    }

    public void syncToken(String pushToken) {
        String deviceToken = GeneralHelper.getDeviceID();
        // Sends the device ID together with the push token, passing null for both remaining
        // arguments.
        DataSource.getInstance().sendDeviceToken(deviceToken, pushToken, null, null);
    }

    public void syncToken() {
        String deviceToken = GeneralHelper.getDeviceID();
        // Same report without a push token, using the three-argument overload with nulls in its
        // last two arguments.
        DataSource.getInstance().sendDeviceToken(deviceToken, null, null);
    }

    public void reloadNotifications(final ModuleCallback.NotificationListCallback success, final ModuleCallback.ErrorCallback error) {
        // Offset 0 asks for the first page.
        DataSource.getInstance().notificationList(0, new DataCallback.SuccessCallback() {

            @Override
            public void onSucceed(JSONObject jsonObj) throws JSONException {
                // Clearing inside the success callback means a failed reload keeps the old list.
                PushModule.this.m_userNotifications.clear();
                JSONArray results = jsonObj.getJSONArray("results");
                if(results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        NotificationInfo info = setNotification(results.get(i).toString());
                        m_userNotifications.add(info);
                    }
                }
                if (success != null) success.onSuccess(m_userNotifications);
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) error.onError(errorCode);
            }
        });
    }

    public void requestNotifications(final ModuleCallback.NotificationListCallback success, final ModuleCallback.ErrorCallback error) {
        // The offset is the number of items already held; for example, after 20 are loaded the
        // next page starts at 20 and its items are appended.
        DataSource.getInstance().notificationList(m_userNotifications.size(), new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject jsonObj) throws JSONException {
                JSONArray results = jsonObj.getJSONArray("results");
                if(results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        NotificationInfo info = setNotification(results.get(i).toString());
                        m_userNotifications.add(info);
                    }
                }
                // The callback gets the shared list itself, so it includes all earlier pages, and
                // later loads change it.
                if (success != null) success.onSuccess(m_userNotifications);
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) error.onError(errorCode);
            }
        });
    }

    private NotificationInfo setNotification(String notificationString) {
        // A new Gson is created for each element, and JSON keys are matched by name to
        // NotificationInfo's public fields.
        return new Gson().fromJson(notificationString, NotificationInfo.class);
    }
}
