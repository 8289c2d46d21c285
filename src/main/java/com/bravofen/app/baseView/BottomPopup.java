/*
 * Shows a full-screen popup window whose layout holds an inner container with OK and Cancel
 * buttons, animated in at the bottom of the screen. The constructor builds the views and window
 * flags, callers set the OK label, colour and listener, and then call show with any view of the
 * target window as the anchor. Cancel, the backdrop and, once setOKListener has been called, the
 * OK button all end in dismiss.
 */
package com.bravofen.app.baseView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bravofen.app.ui.R;

public class BottomPopup extends PopupWindow implements View.OnClickListener {

    private Context mContext;

    private LinearLayout mPopupContainer;

    private View mPopupContentView;

    private Button mOKBtn;
    private Button mCancelBtn;

    public BottomPopup(Context context) {
        mPopupContentView = View.inflate(context, R.layout.view_bottom_popup, null);
        mPopupContainer = (LinearLayout) mPopupContentView.findViewById(R.id.ll_popup_container);
        mOKBtn = (Button) mPopupContentView.findViewById(R.id.popup_ok);
        mCancelBtn = (Button) mPopupContentView.findViewById(R.id.popup_cancel);
        mCancelBtn.setOnClickListener(this);
        // The content fills the whole window, so a tap that no child view takes reaches this
        // listener and dismisses the popup.
        mPopupContentView.setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // A non-null background lets the window react to outside touches and the back key together
        // with the two flags below.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);

        setContentView(mPopupContentView);

        mContext = context;
    }

    public void setOKText(String okText){
        mOKBtn.setText(okText);
        mOKBtn.setTag(okText);
    }

    public void setOKTextColor(int color){
        mOKBtn.setTextColor(color);
    }

    public void setOKListener(final View.OnClickListener okListener){
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so it still sees the popup as
                // showing; a null listener makes OK a plain close button.
                if (okListener != null)
                    okListener.onClick(v);
                dismiss();
            }
        });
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

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
