// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat), which no registry serves.
// The device's WeChat account is held in the static fields below; shares are recorded in memory.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    /** Openid of the WeChat user on this device; tests may set it. */
    public static volatile String userId = UUID.nameUUIDFromBytes(("openid:" + NAME).getBytes()).toString().replace("-", "");

    public static volatile String nickname = NAME + " user";

    public static volatile String headimgurl = "";

    /** Params of every delivered share, oldest first. */
    public static final List<Platform.ShareParams> shared = Collections.synchronizedList(new ArrayList<Platform.ShareParams>());

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String currentUserId() {
        return userId;
    }

    @Override
    protected HashMap<String, Object> currentUserProfile() {
        HashMap<String, Object> profile = new HashMap<String, Object>();
        profile.put("nickname", nickname);
        profile.put("headimgurl", headimgurl);
        return profile;
    }

    @Override
    protected void deliver(Platform.ShareParams params) {
        shared.add(params);
    }
}
