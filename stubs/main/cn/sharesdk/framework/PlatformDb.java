// Stand-in for ShareSDK's per-platform account record (cn.sharesdk.framework.PlatformDb), which no registry serves.
package cn.sharesdk.framework;

public class PlatformDb {

    private volatile String mUserId;

    PlatformDb() {
    }

    /** Id of the user the last showUser reported, or null before that. */
    public String getUserId() {
        return mUserId;
    }

    void setUserId(String userId) {
        mUserId = userId;
    }
}
