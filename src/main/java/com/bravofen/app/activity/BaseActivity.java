/*
 * Base for the app's plain activities: registers each one with the page helper, colours the status
 * bar on API 21+, and reports pause and resume to the analytics agent. All activities share
 * BusinessManager's isAppActive flag. The first onResume while it is false sets it and calls
 * onEnterForeground. An onStop while the process is no longer foreground clears it and calls
 * onEnterBackground, so each transition fires once. Back on the task's only activity needs two
 * presses within three seconds; otherwise the page helper closes the page.
 */
package com.bravofen.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends Activity {
    /**
     * Starts at 0, so the first back press always shows the toast: the current time minus 0 is far
     * above 3000 ms.
     */
    private long mLastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here lets the page helper's finishPage and getPageId, used in onBackPressed,
        // find this activity.
        StaticFunction.getPageHelper().addActivity(this);

        // Window.setStatusBarColor exists from API 21. The status bar colour is drawn only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#333333"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moving from one activity to another resumes the next while the flag is still true, so
        // onEnterForeground does not fire again. It fires only on the first resume after onStop
        // has cleared the flag.
        if(!BusinessManager.getInstance().isAppActive) {
            BusinessManager.getInstance().isAppActive = true;
            onEnterForeground();
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Background is reported only when the process is no longer IMPORTANCE_FOREGROUND at stop
        // time; at pause it still is, even when the user is leaving the app.
        if(!isAppOnForeground()) {
            BusinessManager.getInstance().isAppActive = false;
            onEnterBackground();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls return the newest intent, not the
        // one that created the activity.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if(isLastActivity()){
            // Example: a press at t=10000 ms shows the toast and stores 10000. A press at 12500
            // gives 2500 < 3000 and exits. A press at 13500 gives 3500, so the toast shows again
            // and the time resets.
            if(System.currentTimeMillis() - mLastBackTime < 3000) {
                super.onBackPressed();
            } else {
                Toast toast = Toast.makeText(GeneralHelper.getApplicationContext(), R.string.text_popup_confirm_to_exit, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM,0,0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(getString(R.string.text_popup_confirm_to_exit));
                toast.show();
                mLastBackTime = System.currentTimeMillis();
            }
        } else {
            // Closes through the page helper, as each page's own back control does, so its
            // records stay in step with the pages shown.
            StaticFunction.getPageHelper().finishPage(StaticFunction.getPageHelper().getPageId(this));
        }
    }

    /**
     * Hooks subclasses can override. By default they forward the app-level transition to
     * BusinessManager's onPause and onResume.
     */
    protected void onEnterBackground() {
        BusinessManager.getInstance().onPause();
    }

    protected void onEnterForeground() {
        BusinessManager.getInstance().onResume();
    }

    // 判断应用是否在前台
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the first task returned has exactly one activity and its top activity is this
     * class.
     */
    private boolean isLastActivity() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> listAppTaskInfo = am.getRunningTasks(10);
        if (listAppTaskInfo.get(0).numActivities == 1 &&
                listAppTaskInfo.get(0).topActivity.getClassName().equals(getClass().getName()))
        {
            return true;
        }

        return false;
    }
}
