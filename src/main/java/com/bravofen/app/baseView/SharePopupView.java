/*
 * Provides the share panel as an in-layout view rather than a window, reporting the tapped entry
 * to a callback as an index from 0 to 6 and then hiding itself. Unlike the window variant, these
 * constructors only keep the context; the layout is inflated by setType, which must be called
 * before show, setCollected or any click handling can work. Type 2 uses the short app-share layout
 * with four entries, any other type the full layout with doubt, original, collect and cancel
 * entries.
 */
package com.bravofen.app.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class SharePopupView extends LinearLayout implements View.OnClickListener {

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

    private ImageView mCollectImage;

    private TextView mCollectText;

    private SharePopupCallback mCallback;

    /**
     * Set by setType and read by setCollected; it stays 0 until setType runs.
     */
    private int mType;

    public void setCallback(SharePopupCallback callback){
        mCallback = callback;
    }

    public SharePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public SharePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SharePopupView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Inflates into this view, so inflate returns this view and mPopupContentView is this view
     * itself.
     */
    public void setType(int type){
        if (type == 2){
            mPopupContentView = View.inflate(mContext,R.layout.view_share_app_popup,this);
        } else {
            mPopupContentView = View.inflate(mContext,R.layout.view_share_popup,this);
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
        // With type 2 these fields are left null, which onClick tolerates through its reference
        // comparisons and setCollected through its early return.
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
        // Since mPopupContentView is this view, any tap that no entry takes hides the panel
        // through onClick.
        mPopupContentView.setOnClickListener(this);

        mType = type;
    }

    /**
     * Depends on setType having run, as both animated views come from it.
     */
    public void show() {
        mPopupContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animfadein));
        mPopupContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animbottomin));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * For example, type 0 with collected true shows R.drawable.dianjiguanzhu and the unfollow
     * string, and false shows R.drawable.dianjiguanzhu1 with the follow string.
     */
    public void setCollected(boolean collected){

        // Only types 0 (follow) and 1 (collect) have a collect button.
        if (mType != 0 && mType != 1){return;}
        if (mType == 1){
            mCollectImage.setImageResource(collected ? R.drawable.shoucang : R.drawable.shoucang1);
            mCollectText.setText(collected ? R.string.text_popup_share_uncollect : R.string.text_popup_share_collect);
        } else {
            mCollectImage.setImageResource(collected ? R.drawable.dianjiguanzhu : R.drawable.dianjiguanzhu1);
            mCollectText.setText(collected ? R.string.text_popup_share_unfollow : R.string.text_popup_share_follow);
        }
    }

    @Override
    public void onClick(View v) {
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
        // Every click, including Cancel and the backdrop, ends here after any callback; INVISIBLE
        // keeps the view's layout space.
        setVisibility(INVISIBLE);
    }

    /**
     * A separate type from SharePopup.SharePopupCallback with the same method, so a callback
     * object must implement whichever interface it is passed as.
     */
    public interface SharePopupCallback {
        public void onClickPopup(int nIndex);
    }
}
