package com.bravofen.app.activity;

import android.os.Bundle;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.common.Utility;
import com.bravofen.app.ui.R;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {

    /**
     * Both flags must be true before Jump leaves this screen. Each path sets its own flag and then
     * calls Jump, so whichever finishes last performs the jump. The paths run on the main and the
     * timer thread, so Jump is synchronized, and mJumped keeps it to one jump when both calls see
     * both flags set.
     */
    private boolean mLoadUserInfo = false;
    private boolean mMinTimeElapsed = false;
    private boolean mJumped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        boolean bLogined = BusinessManager.getInstance().userModule().isLogin();
        if (bLogined) {
            BusinessManager.getInstance().userModule().userDetail(new ModuleCallback.VoidCallback() {
                @Override
                public void onSuccess() {
                    mLoadUserInfo = true;
                    Jump();
                }
            }, new ModuleCallback.ErrorCallback() {
                @Override
                public void onError(int error) {
                    // A failed user detail request still counts as loaded, so startup is not held
                    // back by it.
                    mLoadUserInfo = true;
                    Jump();
                }
            });
        } else {
            // Logged-out users have no user info to fetch, so only the one-second timer gates the
            // jump.
            mLoadUserInfo = true;
        }

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mMinTimeElapsed = true;
                Jump();
                // The task runs once, so its thread ends with it.
                timer.cancel();
            }
        }, 1000);

    }

    // Leaves the launch screen only once user info is loaded and the minimum display time has passed
    private synchronized void Jump() {
        if (mLoadUserInfo && mMinTimeElapsed && !mJumped) {
            mJumped = true;
            // The tutorial shows only while the "skipTutorial" preference is absent. Saving it
            // before jumping sends every later launch straight to home.
            String value = Utility.readPreference("skipTutorial");
            if (value == null) {
                Utility.savePreference("skipTutorial", "skipTutorial");
                StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_TUTORIAL, null);
            } else {
                StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_HOME, null);
            }
            StaticFunction.getPageHelper().finishPage(null);
        }
    }
}
