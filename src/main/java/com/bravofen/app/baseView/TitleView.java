/*
 * Provides a title bar view holding a title text, left and right image buttons, left and right
 * text labels and a set button, with layout presets chosen by a numeric title type. setTitleType
 * stores the type and rearranges the controls; setTitle changes only the title text, which no
 * preset hides. Taps on the five clickable controls are routed by view id to the matching
 * TitleViewInterface method, so what a tap means, such as save or submit on the right text,
 * depends on the preset the caller chose.
 */
package com.bravofen.app.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class TitleView extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks for the five clickable controls; each is called only when a callback is set and
     * that control is tapped.
     */
    public interface TitleViewInterface {
        void clickLeftImage();//点击左侧图片

        void clickRightImage();//点击右侧图片

        void clickSetButton();//点击设置按钮

        void clickLeftText();//左侧文字

        void clickRightText();//右侧文字
    }

    private TitleViewInterface mCallback;

    public void setCallback(TitleViewInterface callback) {
        mCallback = callback;
    }

    // UI control's.
    private View mRootView;

    private ImageButton mLeftButton;

    private ImageButton mRightButton;

    private TextView mLefTextView;

    private TextView mRightTextView;

    private TextView mTitleTextView;

    private ImageButton mSetButton;

    // Title style.
    private int mTitleType;

    private String mTitleText;

    public void setTitle(String titleName){
        mTitleText = titleName;
        mTitleTextView.setText(mTitleText);
    }

    /**
     * A value outside 0 to 10 is still stored but matches no case, so the controls keep their
     * previous state.
     */
    public void setTitleType(int titleType){
        mTitleType = titleType;
        setUIOnTitleType();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        switch (nId){
            case R.id.view_title_hasback_img_left:{
                if (mCallback != null){mCallback.clickLeftImage();}
                break;
            }
            case R.id.view_title_hasback_img_right:{
                if (mCallback != null){mCallback.clickRightImage();}
                break;
            }
            case R.id.view_title_hasback_img_set:{
                if (mCallback != null){mCallback.clickSetButton();}
                break;
            }
            case R.id.view_title_other_text_left:{
                if (mCallback != null){mCallback.clickLeftText();}
                break;
            }
            case R.id.view_title_other_text_right:{
                if (mCallback != null){mCallback.clickRightText();}
                break;
            }
            default:break;
        }
    }

    private void init(Context context){
        // Inflating with this view as root attaches the layout's children here and returns this
        // view, so the lookups below search this view's children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_title, this);

        mLeftButton = (ImageButton) mRootView.findViewById(R.id.view_title_hasback_img_left);
        mRightButton = (ImageButton) mRootView.findViewById(R.id.view_title_hasback_img_right);
        mLefTextView = (TextView) mRootView.findViewById(R.id.view_title_other_text_left);
        mRightTextView = (TextView) mRootView.findViewById(R.id.view_title_other_text_right);
        mTitleTextView = (TextView) mRootView.findViewById(R.id.view_title_hasback_text_title);
        mSetButton = (ImageButton) mRootView.findViewById(R.id.view_title_hasback_img_set);

        // Only records the default; the type 0 preset is not applied here, so the controls keep
        // their inflated state until setTitleType is called.
        mTitleType = 0;

        // The title text view is not registered, so tapping it reaches no callback.
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        mLefTextView.setOnClickListener(this);
        mRightTextView.setOnClickListener(this);
        mSetButton.setOnClickListener(this);
    }

    /**
     * Every case sets the visibility of all five controls, so the result does not depend on the
     * previous type; hidden controls use INVISIBLE, which keeps their space in the bar. For
     * example, type 2 shows selector_back on the left button and the save string on the right
     * text, and a tap on that text calls clickRightText.
     */
    private void setUIOnTitleType(){
        switch (mTitleType){
            case 0:{
                mSetButton.setVisibility(INVISIBLE);
                mRightTextView.setVisibility(INVISIBLE);
                mLefTextView.setVisibility(INVISIBLE);

                // Type 0: selector_back and selector_more on the two image buttons, with both text
                // labels hidden.
                mLeftButton.setImageResource(R.drawable.selector_back);
                mRightButton.setImageResource(R.drawable.selector_more);
                mLeftButton.setVisibility(VISIBLE);
                mRightButton.setVisibility(VISIBLE);
                break;
            }
            // Type 1: only the left image button, with selector_back.
            case 1:{
                mSetButton.setVisibility(INVISIBLE);
                mRightButton.setVisibility(INVISIBLE);
                mRightTextView.setVisibility(INVISIBLE);
                mLefTextView.setVisibility(INVISIBLE);

                mLeftButton.setImageResource(R.drawable.selector_back);

                mLeftButton.setVisibility(VISIBLE);
                break;
            }
            // Types 2 and 3 differ only in the right text: the save string for 2, the submit
            // string for 3.
            case 2:{
                mSetButton.setVisibility(INVISIBLE);
                mRightButton.setVisibility(INVISIBLE);
                mLefTextView.setVisibility(INVISIBLE);
                mLeftButton.setImageResource(R.drawable.selector_back);
                mLeftButton.setVisibility(VISIBLE);

                mRightTextView.setText(R.string.text_title_right_save);
                mRightTextView.setVisibility(VISIBLE);
                break;
            }
            case 3:{
                mSetButton.setVisibility(INVISIBLE);
                mRightButton.setVisibility(INVISIBLE);
                mLefTextView.setVisibility(INVISIBLE);
                mLeftButton.setImageResource(R.drawable.selector_back);
                mLeftButton.setVisibility(VISIBLE);

                mRightTextView.setText(R.string.text_title_right_submit);
                mRightTextView.setVisibility(VISIBLE);
                break;
            }
            // Type 4: no image buttons; the left text shows the cancel string, so taps arrive as
            // clickLeftText rather than clickLeftImage.
            case 4:{
                mSetButton.setVisibility(INVISIBLE);
                mRightButton.setVisibility(INVISIBLE);
                mRightTextView.setVisibility(INVISIBLE);

                mLeftButton.setVisibility(INVISIBLE);

                mLefTextView.setText(R.string.text_title_left_cancel);
                mLefTextView.setVisibility(VISIBLE);
                break;
            }
            // Types 5 and 6 use selector_close on the left button; type 6 adds the register string
            // on the right text.
            case 5:{
                mSetButton.setVisibility(INVISIBLE);
                mRightButton.setVisibility(INVISIBLE);
                mRightTextView.setVisibility(INVISIBLE);
                mLefTextView.setVisibility(INVISIBLE);
                mLeftButton.setImageResource(R.drawable.selector_close);
                mLeftButton.setVisibility(VISIBLE);
                break;
            }
            case 6:{
                mSetButton.setVisibility(INVISIBLE);
                mRightButton.setVisibility(INVISIBLE);
                mLefTextView.setVisibility(INVISIBLE);
                mLeftButton.setImageResource(R.drawable.selector_close);
                mLeftButton.setVisibility(VISIBLE);

                mRightTextView.setText(R.string.text_title_right_register);
                mRightTextView.setVisibility(VISIBLE);
                break;
            }
            // Types 7 and 8 share selector_menu and selector_search on the image buttons and
            // differ only in the set button, which only type 8 shows.
            case 7:{
                mSetButton.setVisibility(INVISIBLE);
                mRightTextView.setVisibility(INVISIBLE);
                mRightButton.setImageResource(R.drawable.selector_search);
                mRightButton.setVisibility(VISIBLE);

                mLefTextView.setVisibility(INVISIBLE);
                mLeftButton.setImageResource(R.drawable.selector_menu);
                mLeftButton.setVisibility(VISIBLE);
                break;
            }
            case 8:{
                mSetButton.setVisibility(VISIBLE);
                mRightTextView.setVisibility(INVISIBLE);
                mRightButton.setImageResource(R.drawable.selector_search);
                mRightButton.setVisibility(VISIBLE);

                mLefTextView.setVisibility(INVISIBLE);
                mLeftButton.setImageResource(R.drawable.selector_menu);
                mLeftButton.setVisibility(VISIBLE);
                break;
            }
            // Type 9: the right text with the submit string is the only visible control besides
            // the title.
            case 9:{
                mSetButton.setVisibility(INVISIBLE);
                mRightButton.setVisibility(INVISIBLE);
                mLefTextView.setVisibility(INVISIBLE);
                mLeftButton.setVisibility(INVISIBLE);

                mRightTextView.setText(R.string.text_title_right_submit);
                mRightTextView.setVisibility(VISIBLE);
                break;
            }
            // Type 10 is the last case, so it needs no break: selector_back on the left and
            // R.drawable.tianjia on the right, both visible.
            case 10:{
                mSetButton.setVisibility(INVISIBLE);
                mRightTextView.setVisibility(INVISIBLE);
                mLefTextView.setVisibility(INVISIBLE);
                mLeftButton.setImageResource(R.drawable.selector_back);
                mRightButton.setImageResource(R.drawable.tianjia);

                mLeftButton.setVisibility(VISIBLE);
                mRightButton.setVisibility(VISIBLE);
            }
        }
    }
}
