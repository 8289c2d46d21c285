/*
 * Footer row for exhibition sections: it inflates a text label and a separator image into itself,
 * and lets callers set the label text and show or hide the separator. Both constructors go through
 * init, so the child references are ready before setData or hideSeperator run.
 */
package com.bravofen.app.baseView.exhibition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class ExhibitionBottomView extends LinearLayout {

    private View mRootView;
    private TextView mTitTextView;
    private ImageView mSeperatorView;

    public void setData(String text){
        mTitTextView.setText(text);
    }

    /**
     * Hiding uses INVISIBLE, so the separator still takes its layout space and the row height does
     * not change.
     */
    public void hideSeperator(boolean bHide){
        if (bHide == true){
            mSeperatorView.setVisibility(View.INVISIBLE);
        }else{
            mSeperatorView.setVisibility(View.VISIBLE);
        }
    }

    public ExhibitionBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExhibitionBottomView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_exhibition_bottom, this);
        mTitTextView = (TextView)mRootView.findViewById(R.id.view_exhibition_bottom_text_more);
        mSeperatorView = (ImageView) mRootView.findViewById(R.id.view_exhibition_bottom_img_seperator);
    }
}
