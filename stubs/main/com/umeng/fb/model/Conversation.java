// Stand-in for the Umeng feedback SDK's conversation (com.umeng.fb.model.Conversation), which no registry serves.
// Keeps the user's replies in memory; sync hands the unsent ones to the listener and marks them sent.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final List<Reply> mReplies = new ArrayList<Reply>();

    public Conversation() {
    }

    public synchronized void addUserReply(String content) {
        mReplies.add(new Reply(content));
    }

    /** All replies of this conversation, oldest first (the live list). */
    public synchronized List<Reply> getReplyList() {
        return mReplies;
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>();
        synchronized (this) {
            for (Reply reply : mReplies) {
                if (!reply.isSent()) {
                    reply.markSent();
                    sent.add(reply);
                }
            }
        }
        if (listener != null) {
            // No developer side exists here, so no developer replies ever arrive.
            listener.onReceiveDevReply(new ArrayList<Reply>());
            listener.onSendUserReply(sent);
        }
    }
}
