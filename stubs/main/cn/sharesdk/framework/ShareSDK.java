// Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK), which no registry serves.
// Hands out one platform object per name; actions run against the context last given to initSDK.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static volatile Context sContext;

    private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        sContext = context;
    }

    static Context getContext() {
        return sContext;
    }

    /** The platform with this name, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        synchronized (sPlatforms) {
            Platform platform = sPlatforms.get(name);
            if (platform == null) {
                if (Wechat.NAME.equals(name)) {
                    platform = new Wechat();
                } else if (WechatMoments.NAME.equals(name)) {
                    platform = new WechatMoments();
                } else if (QQ.NAME.equals(name)) {
                    platform = new QQ();
                } else if (ShortMessage.NAME.equals(name)) {
                    platform = new ShortMessage();
                } else if (Email.NAME.equals(name)) {
                    platform = new Email();
                } else {
                    return null;
                }
                sPlatforms.put(name, platform);
            }
            return platform;
        }
    }
}
