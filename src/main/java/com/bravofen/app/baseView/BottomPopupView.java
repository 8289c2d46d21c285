/*
 * Offers the same OK/Cancel bottom panel as an ordinary view placed in a layout instead of a
 * separate window, so showing and hiding only toggle this view's visibility. Each constructor
 * inflates the layout into this view through init, and callers then configure the OK button and
 * call show. Cancel, a tap on the backdrop and the OK button after its listener all set the view
 * INVISIBLE.
 */
package com.bravofen.app.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravofen.app.ui.R;

public class BottomPopupView extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private LinearLayout mPopupContainer;

    private View mPopupContentView;

    private Button mOKBtn;
    private Button mCancelBtn;

    public BottomPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public BottomPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomPopupView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // With this view as root, the inflated children are attached here and inflate returns this
        // view itself, so the click listener set below is this view's own and catches any tap not
        // taken by a child.
        mPopupContentView = View.inflate(context, R.layout.view_bottom_popup, this);
        mPopupContainer = (LinearLayout) mPopupContentView.findViewById(R.id.ll_popup_container);
        mOKBtn = (Button) mPopupContentView.findViewById(R.id.popup_ok);
        mCancelBtn = (Button) mPopupContentView.findViewById(R.id.popup_cancel);
        mCancelBtn.setOnClickListener(this);
        mPopupContentView.setOnClickListener(this);

        mContext = context;
    }

    public void setOKText(String okText){
        mOKBtn.setText(okText);
        mOKBtn.setTag(okText);
    }

    public String getOKText(){
        return mOKBtn.getText().toString();
    }

    public void setOKTextColor(int color){
        mOKBtn.setTextColor(color);
    }

    public void setOKListener(final OnClickListener okListener){
        mOKBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null)
                    okListener.onClick(v);
                // INVISIBLE keeps the view's space in the parent layout; show reverses it.
                setVisibility(INVISIBLE);
            }
        });
    }

    public void show() {
        mPopupContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animfadein));
        mPopupContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animbottomin));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        setVisibility(INVISIBLE);
    }
}
