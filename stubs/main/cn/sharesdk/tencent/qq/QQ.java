// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ), which no registry serves.
// The device's QQ account is held in the static fields below; shares are recorded in memory.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    /** Openid of the QQ user on this device; tests may set it. */
    public static volatile String userId = UUID.nameUUIDFromBytes(("openid:" + NAME).getBytes()).toString().replace("-", "").toUpperCase();

    public static volatile String nickname = NAME + " user";

    public static volatile String figureurl_qq_2 = "";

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
        profile.put("figureurl_qq_2", figureurl_qq_2);
        return profile;
    }

    @Override
    protected void deliver(Platform.ShareParams params) {
        shared.add(params);
    }
}
