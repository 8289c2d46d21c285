// Stand-in for the Umeng feedback SDK's agent (com.umeng.fb.FeedbackAgent), which no registry serves.
// Hands out one default conversation per app, kept in memory.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private static Conversation sDefaultConversation;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            if (sDefaultConversation == null) {
                sDefaultConversation = new Conversation();
            }
            return sDefaultConversation;
        }
    }
}
