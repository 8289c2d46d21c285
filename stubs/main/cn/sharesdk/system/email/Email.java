// Stand-in for ShareSDK's e-mail platform (cn.sharesdk.system.email.Email), which no registry serves.
// Sharing opens the system mail composer with the params' title as subject and text as body.
package cn.sharesdk.system.email;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static final String NAME = "Email";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void deliver(Platform.ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, params.getText());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
