/*
 * Does the same as BaseActivity for activities built on the support library's FragmentActivity.
 * Each activity is registered with the page helper, the status bar is coloured on API 21+, and
 * analytics are reported. Foreground and background changes are tracked through the shared
 * BusinessManager.isAppActive flag, with onEnterForeground and onEnterBackground as hooks. There
 * are two differences in back handling. A page that is not the last falls back to the framework's
 * default back behaviour instead of the page helper. The exit toast keeps its default placement.
 */
package com.bravofen.app.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Zero at first, so the first back press on the last activity always shows the toast instead
     * of exiting.
     */
    private long mLastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered the same way as plain activities, so the page helper can track fragment-based
        // pages too.
        StaticFunction.getPageHelper().addActivity(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#333333"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is shared with BaseActivity through BusinessManager. Switching between either
        // kind of page therefore does not fire onEnterForeground again.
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
        // Only leaving the app clears the flag; a process still in the foreground when it stops
        // keeps it set. At pause the process is still in the foreground even when leaving.
        if(!isAppOnForeground()) {
            BusinessManager.getInstance().isAppActive = false;
            onEnterBackground();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent that most recently reached this activity.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if(isLastActivity()){
            // The same three-second window as BaseActivity: a second press within 3000 ms of the
            // toast exits, and a later press shows the toast again.
            if(System.currentTimeMillis() - mLastBackTime < 3000) {
                super.onBackPressed();
            } else {
                Toast toast = Toast.makeText(this, R.string.text_popup_confirm_to_exit, Toast.LENGTH_SHORT);
                toast.show();
                mLastBackTime = System.currentTimeMillis();
            }
        } else {
            // Here the default back behaviour finishes the activity without going through the page
            // helper.
            super.onBackPressed();
        }
    }

    protected void onEnterBackground() {
        BusinessManager.getInstance().onPause();
    }

    protected void onEnterForeground() {
        BusinessManager.getInstance().onResume();
    }

    // 判断应用是否在前台
    private boolean isAppOnForeground() {
        // A process counts only if its name equals the package name and its importance is
        // IMPORTANCE_FOREGROUND. A null process list counts as background.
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

    private boolean isLastActivity() {
        // Checks that the first returned task holds only this activity's class, which decides
        // whether back needs the double press.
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
