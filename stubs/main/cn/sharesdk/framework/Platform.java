// Stand-in for ShareSDK's platform base class (cn.sharesdk.framework.Platform), which no registry serves.
// Runs user-info and share actions and reports them to the listener on the calling thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;

    private final PlatformDb mDb = new PlatformDb();

    private volatile PlatformActionListener mListener;

    private volatile boolean mSsoDisabled;

    public abstract String getName();

    /** Id of this device's user on the platform, or null where the platform has no user info. */
    protected String currentUserId() {
        return null;
    }

    /** Profile of this device's user, keyed as the platform's user-info reply. */
    protected HashMap<String, Object> currentUserProfile() {
        return new HashMap<String, Object>();
    }

    /** Delivers the share; throws when it cannot be delivered. */
    protected abstract void deliver(ShareParams params) throws Exception;

    /** The context last given to ShareSDK.initSDK. */
    protected Context getContext() {
        return ShareSDK.getContext();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disabled) {
        mSsoDisabled = disabled;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /** Reports the profile of the user signed in on this device. */
    public void showUser(String account) {
        PlatformActionListener listener = mListener;
        String userId = currentUserId();
        if (userId == null) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, new UnsupportedOperationException(getName() + " has no user info"));
            }
            return;
        }
        HashMap<String, Object> profile = currentUserProfile();
        mDb.setUserId(userId);
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, profile);
        }
    }

    public void share(ShareParams params) {
        PlatformActionListener listener = mListener;
        try {
            deliver(params);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {

        private int mShareType;

        private String mTitle;

        private String mText;

        private String mUrl;

        private Bitmap mImageData;

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public int getShareType() {
            return mShareType;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setImageData(Bitmap imageData) {
            mImageData = imageData;
        }

        public Bitmap getImageData() {
            return mImageData;
        }
    }
}
