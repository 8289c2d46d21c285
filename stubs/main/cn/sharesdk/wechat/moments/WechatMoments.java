// Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments), which no registry serves.
// Shares are recorded in memory.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    /** Params of every delivered share, oldest first. */
    public static final List<Platform.ShareParams> shared = Collections.synchronizedList(new ArrayList<Platform.ShareParams>());

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void deliver(Platform.ShareParams params) {
        shared.add(params);
    }
}
