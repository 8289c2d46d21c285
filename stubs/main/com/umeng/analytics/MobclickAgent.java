// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves.
// Keeps the reported events in memory and sends nothing over the network.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    /** Ids of the events reported through onEvent, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Class name of the page between onResume and onPause, or null. */
    public static volatile String resumedPage;

    /** Set once updateOnlineConfig has been asked for. */
    public static volatile boolean onlineConfigRequested;

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        resumedPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(resumedPage)) {
            resumedPage = null;
        }
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void updateOnlineConfig(Context context) {
        onlineConfigRequested = true;
    }
}
