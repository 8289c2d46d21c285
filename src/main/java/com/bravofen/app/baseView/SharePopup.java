/*
 * Shows a full-screen bottom share popup window and reports which entry was tapped through a
 * single callback index. The constructor's type picks the layout: type 2 inflates the shorter
 * app-share layout with only the four share entries, any other value the full layout that also has
 * the doubt, original, collect and cancel entries. Each tap handled in onClick first reports its
 * index, if a callback is set, and then dismisses the window, so the callback runs while the
 * window is still showing. setCollected updates the collect entry's icon and label for types 0 and
 * 1.
 */
package com.bravofen.app.baseView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class SharePopup extends PopupWindow implements View.OnClickListener {

    /**
     * Receives the index of the tapped entry, from 0 to 6 in the order handled by onClick.
     */
    public interface SharePopupCallback {
        public void onClickPopup(int nIndex);
    }

    private Context mContext;
    private LinearLayout mPopupContainer;
    private View mPopupContentView;
    private LinearLayout mShareWithSMS;
    private LinearLayout mShareOnWechatSession;
    private LinearLayout mShareOnWechatTimeline;
    private LinearLayout mShareWithEmail;
    private LinearLayout mDoubtView;
    private LinearLayout mOriginalView;
    private LinearLayout mCollectView;
    private TextView mCancelView;

    private SharePopupCallback mCallback;

    private ImageView mCollectImage;
    private TextView mCollectText;

    /**
     * Layout choice passed to the constructor; setCollected reads it to decide whether the collect
     * views exist and which image and text pair to use.
     */
    private int mType;

    public void setCallback(SharePopupCallback callback){
        mCallback = callback;
    }

    public SharePopup(Context context,int type) {
        if (type == 2){
            mPopupContentView = View.inflate(context, R.layout.view_share_app_popup, null);
        } else {
            mPopupContentView = View.inflate(context, R.layout.view_share_popup, null);
        }
        mPopupContainer = (LinearLayout) mPopupContentView.findViewById(R.id.ll_popup_container);
        mShareWithSMS = (LinearLayout) mPopupContentView.findViewById(R.id.popup_share_sms_view);
        mShareWithSMS.setOnClickListener(this);
        mShareOnWechatSession = (LinearLayout) mPopupContentView.findViewById(R.id.popup_share_wechat_sesion_view);
        mShareOnWechatSession.setOnClickListener(this);
        mShareOnWechatTimeline = (LinearLayout) mPopupContentView.findViewById(R.id.popup_share_wechat_timeline_view);
        mShareOnWechatTimeline.setOnClickListener(this);
        mShareWithEmail = (LinearLayout) mPopupContentView.findViewById(R.id.popup_share_email_view);
        mShareWithEmail.setOnClickListener(this);
        // For type 2 these views are not looked up, so their fields stay null; the early return in
        // setCollected keeps them from being touched.
        if (type != 2){
            mDoubtView = (LinearLayout) mPopupContentView.findViewById(R.id.popup_share_doubt_view);
            mDoubtView.setOnClickListener(this);
            mOriginalView = (LinearLayout) mPopupContentView.findViewById(R.id.popup_share_original_view);
            mOriginalView.setOnClickListener(this);
            mCollectView = (LinearLayout) mPopupContentView.findViewById(R.id.popup_share_collect_view);
            mCollectView.setOnClickListener(this);
            mCollectImage = (ImageView) mPopupContentView.findViewById(R.id.popup_share_collect_image);
            mCollectText = (TextView) mPopupContentView.findViewById(R.id.popup_share_collect_text);
            mCancelView = (TextView) mPopupContentView.findViewById(R.id.popup_share_cancel);
            mCancelView.setOnClickListener(this);
        }
        // The content fills the window, so a tap not taken by any entry reaches onClick, matches
        // no branch and only dismisses.
        mPopupContentView.setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);

        setContentView(mPopupContentView);

        mContext = context;
        mType = type;
    }

    public void show(View anchor) {
        mPopupContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animfadein));
        mPopupContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animbottomin));
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();
    }

    public void hide() {
        dismiss();
    }

    /**
     * For example, type 1 with true sets R.drawable.shoucang and the uncollect string; type 0 with
     * false sets R.drawable.dianjiguanzhu1 and the follow string.
     */
    public void setCollected(boolean bCollected){
        // Only types 0 (follow) and 1 (collect) have a collect button.
        if (mType != 0 && mType != 1){return;}
        if (mType == 1){
            mCollectImage.setImageResource(bCollected ? R.drawable.shoucang : R.drawable.shoucang1);
            mCollectText.setText(bCollected ? R.string.text_popup_share_uncollect : R.string.text_popup_share_collect);
        } else {
            mCollectImage.setImageResource(bCollected ? R.drawable.dianjiguanzhu : R.drawable.dianjiguanzhu1);
            mCollectText.setText(bCollected ? R.string.text_popup_share_unfollow : R.string.text_popup_share_follow);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference; with type 2 the null fields never equal the clicked
        // view, so only indices 0 to 3 can be reported.
        if (v == mShareWithSMS){
            if (mCallback != null){mCallback.onClickPopup(0);}
        }else if (v == mShareOnWechatSession){
            if (mCallback != null) {mCallback.onClickPopup(1);}
        }else if (v == mShareOnWechatTimeline){
            if (mCallback != null){mCallback.onClickPopup(2);}
        }else if (v == mShareWithEmail) {
            if (mCallback != null) {mCallback.onClickPopup(3);}
        }else if (v == mDoubtView){
            if (mCallback != null) {mCallback.onClickPopup(4);}
        }else if (v == mOriginalView) {
            if (mCallback != null){mCallback.onClickPopup(5);}
        }else if (v == mCollectView) {
            if (mCallback != null){mCallback.onClickPopup(6);}
        } else if (v == mCancelView){

        }
        // Reached for every click, including Cancel and the backdrop, after any callback has run.
        dismiss();
    }
}
