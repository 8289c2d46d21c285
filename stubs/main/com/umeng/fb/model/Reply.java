// Stand-in for the Umeng feedback SDK's reply model (com.umeng.fb.model.Reply), which no registry serves.
package com.umeng.fb.model;

public class Reply {

    private final String mContent;

    private boolean mSent;

    Reply(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isSent() {
        return mSent;
    }

    void markSent() {
        mSent = true;
    }
}
