/*
 * Builds a feedback form that keeps a remaining-character counter updated while the user types,
 * and sends when the title bar's right text is tapped. That tap, given non-blank text, joins the
 * checked type, the text and any contact into one reply on the conversation fetched in init, then
 * sync() pushes it. onSendUserReply is the only path that shows the success toast and closes the
 * page; the left image closes the page without sending. init must run before any tap, since the
 * watcher's target view and mComversation are both set there.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.ui.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Collects feedback text, a feedback type and optional contact details, then sends them through the
 * default conversation of the feedback agent. The page closes only after the agent reports the
 * reply as sent.
 */
public class FeedbackActivity extends BaseActivity {
private TitleView		mTitleView;
private RadioGroup		mFeedbackTypeGroup;
private EditText		mFeedbackEditText;
private EditText        mContactsEditText;
private TextView		mFeedbackNumberTextView;
private RadioButton     mSuggestRadio;
private RadioButton     mBugRadio;
private RadioButton     mLessMessageRadio;
/**
 * Created in init with this activity as its context, and used only to fetch the default
 * conversation.
 */
private FeedbackAgent	mAgent;
/**
 * Conversation that every reply is added to and synced through; it is null until init runs, so
 * clickRightText and sync rely on init having run.
 */
private Conversation	mComversation;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    
    init();
}

private void init() {
    mTitleView = (TitleView) findViewById(R.id.activity_feedback_view_titleview);
    mFeedbackTypeGroup = (RadioGroup) findViewById(R.id.activity_feedback_group_type);
    mFeedbackEditText = (EditText) findViewById(R.id.activity_feedback_edit_inputfeedback);
    mContactsEditText = (EditText) findViewById(R.id.activity_feedback_edit_contacts);
    mFeedbackNumberTextView = (TextView) findViewById(R.id.activity_feedback_text_feedbacknumber);
    mSuggestRadio = (RadioButton) findViewById(R.id.activity_feedback_rb_suggestion);
    mBugRadio = (RadioButton) findViewById(R.id.activity_feedback_rb_bug);
    mLessMessageRadio = (RadioButton) findViewById(R.id.activity_feedback_rb_lessmessage);
    
    mTitleView.setTitleType(3);
    mTitleView.setCallback(mTitleViewInterface);
    mTitleView.setTitle(getString(R.string.text_feedback_title));    
    mFeedbackEditText.addTextChangedListener(mFeedbackTextWatcher);
    
    mAgent = new FeedbackAgent(this);
    mComversation = mAgent.getDefaultConversation();
}

// Shows how many of the 200 allowed characters are left
private TextWatcher mFeedbackTextWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the whole current text, so a paste counts every pasted character. For example, 15
        // characters give 200 - 15 = 185, shown as "185".
        String strFeedback = s.toString();
        int number = strFeedback.length();
        number = 200 - number;
        mFeedbackNumberTextView.setText(new StringBuilder().append(number).toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
};

private void sync() {
    // A new listener is created on each call, so each send gets its own. Only onSendUserReply
    // acts: it shows the success toast and closes the feedback page. Developer replies are ignored
    // here.
    mComversation.sync(new SyncListener() {

        @Override
        public void onSendUserReply(List<Reply> replyList) {
            StaticFunction.getMessageHelper().showToast(getString(R.string.text_feedback_success));
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_FEEDBACK);
        }

        @Override
        public void onReceiveDevReply(List<Reply> replyList) {
        }
    });
}

private TitleView.TitleViewInterface mTitleViewInterface = new TitleView.TitleViewInterface() {
    
    @Override
    public void clickSetButton() {}
    
    @Override
    public void clickRightText() {
        // The text is trimmed, so text made only of spaces or newlines counts as empty; the tap
        // then does nothing and shows no message.
        String content = mFeedbackEditText.getText().toString().trim();
        if (null != content && content.length() > 0) {
            String feedbackType = "";
            // This returns -1 when no type is checked. The default branch then keeps feedbackType
            // empty, so the reply begins with ": ", as in ": crash".
            int nId = mFeedbackTypeGroup.getCheckedRadioButtonId();
            switch (nId) {
            case R.id.activity_feedback_rb_suggestion:
                feedbackType = mSuggestRadio.getText().toString();
                break;
            case R.id.activity_feedback_rb_bug:
                feedbackType = mBugRadio.getText().toString();
                break;
            case R.id.activity_feedback_rb_lessmessage:
                feedbackType = mLessMessageRadio.getText().toString();
                break;
            default:
                break;
                
            }
            // The prefix is the radio button's displayed label, and contact details the user gave
            // follow on a line of their own. For example, label "Bug", text "crash" and contact
            // "138..." give "Bug: crash\n138...".
            String contact = mContactsEditText.getText().toString().trim();
            mComversation.addUserReply(new StringBuilder().append(feedbackType).append(": ").append(content)
                    .append(contact.length() > 0 ? "\n" + contact : "").toString());
            // Each tap with valid text adds a new reply before sync runs, so two taps add two
            // replies.
            sync();
        }
    }
    
    @Override
    public void clickRightImage() {}
    
    @Override
    public void clickLeftText() {}
    
    @Override
    public void clickLeftImage() {
        // Closes the page through the page helper without adding a reply or syncing.
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_FEEDBACK);
    }
};
}
