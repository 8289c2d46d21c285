/*
 * Groups the single-method callback interfaces that modules take: one success shape for each
 * payload type, plus an ErrorCallback that carries an integer code.
 */
package com.bravofen.app.business.module;

import android.graphics.Bitmap;

import java.util.List;

public class ModuleCallback {

    // error callback
    public interface ErrorCallback {
        /**
         * In PushModule the code is the one passed to DataSource's failure callback.
         */
        void onError(int errorCode);
    }

    // void callback
    public interface VoidCallback {
        void onSuccess();
    }

    // desc callback
    public interface BitmapCallback {
        /**
         * AccountView uses this to receive the user's avatar.
         */
        void onSuccess(Bitmap bitmap);
    }

    public interface VersionCallback {
        void onSuccess(String name, String description, String url);
    }

    public interface SocialUserInfoCallback {
        void onSuccess(String sonarKey);
    }

    public interface UserInfoCallback {
        void onSuccess(UserInfo userInfo);
    }

    // list callback
    public interface NotificationListCallback {
        /**
         * PushModule passes its own stored notification list, not a copy.
         */
        void onSuccess(List<NotificationInfo> list);
    }

    public interface NewsListCallback {
        void onSuccess(List<NewsInfo> news);
    }

    public interface NewsInfoCallback {
        void onSuccess(NewsInfo info);
    }

    public interface ChannelListCallback {
        void onSuccess(List<ChannelInfo> channels);
    }

    public interface BulletinListCallback {
        void onSuccess(List<BulletinInfo> bulletins);
    }

    public interface BulletinInfoCallback {
        void onSuccess(BulletinInfo bulletin);
    }

    public interface AssembleListCallback {
        /**
         * Uses the raw AssembleInfo type, so element types are unchecked.
         */
        void onSuccess(List<AssembleInfo> assembles);
    }
}
