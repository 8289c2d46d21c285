// Stand-in for ShareSDK's SMS platform (cn.sharesdk.system.text.ShortMessage), which no registry serves.
// Sharing opens the system SMS composer with the params' text.
package cn.sharesdk.system.text;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void deliver(Platform.ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", params.getText());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
