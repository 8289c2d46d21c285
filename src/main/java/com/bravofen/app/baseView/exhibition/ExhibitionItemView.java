/*
 * Exhibition category row that shows a strip of placeholder cards and a "more" label. Init fills
 * the card adapter and a parallel selection list with one flag per card. A card click toggles that
 * card's flag, animates the card and opens the project detail page. A click on the label reports
 * the row's index to the registered ClickMore callback.
 */
package com.bravofen.app.baseView.exhibition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.bravofen.app.adapter.exhibition.ExhibitionCardAdapter;
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.baseView.cardView.CardView;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionItemView extends RelativeLayout implements CardView.OnCardClickListener{

    private View mRootView;
    private ClickMore mCallback;
    private ArrayList<String> list;

    private ArrayList<Boolean> selectList;
    /**
     * Index passed back to onClickMore so the host can tell rows apart; it stays 0 until
     * setCallback is called.
     */
    private int mIndex;
    private TextView mMoreTextView;

    public void setCallback(ClickMore callback, int nIndex){
        mCallback = callback;
        mIndex = nIndex;
    }

    public ExhibitionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ExhibitionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExhibitionItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        mRootView = inflate(context, R.layout.view_exhibition_typeitem, this);
        mMoreTextView = (TextView)mRootView.findViewById(R.id.view_exhibition_typeitem_text_more);
        // Must exist before initData runs below, since initData appends to it.
        selectList = new ArrayList<>();
        CardView  cardView = (CardView)mRootView.findViewById(R.id.view_exhibition_typeitem_cardView);
        cardView.setOnCardClickListener(this);
        // Gap between cards: 150dp converted to pixels for the current screen density.
        cardView.setItemSpace(Utils.convertDpToPixelInt(context, 150));
        ExhibitionCardAdapter adapter = new ExhibitionCardAdapter(context, null);
        adapter.addAll(initData());
        cardView.setAdapter(adapter);

        mMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setCallback are ignored.
                if (mCallback!=null){
                    mCallback.onClickMore(mIndex);
                }
            }
        });
    }

    private List<String> initData() {
        list = new ArrayList<>();
        list.add("a");
        list.add("b");
        // every card starts in the unselected state
        for (int i = 0; i < list.size(); i++) {
            selectList.add(false);
        }
        return list;
    }

    @Override
    public void onCardClick(View view, int position) {
        // Position indexes selectList, which has one entry per card added by initData, so it must
        // stay below list.size().
        boolean bLarge = selectList.get(position);
        if (!bLarge) {
            selectList.set(position, true);
            // translationYBy is relative: selecting moves the card down 20px and deselecting moves
            // it up 20px, so each pair of clicks returns the card to its starting offset, while
            // scaleX switches between 1.0 and 0.95.
            ViewPropertyAnimator.animate(view).translationYBy(20).scaleX(1.0f).setDuration(2000);
        } else {
            selectList.set(position, false);
            ViewPropertyAnimator.animate(view).translationYBy(-20).scaleX(0.95f).setDuration(2000);
        }
        // Runs on every click, whether the card was just selected or deselected.
        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PROJECT_DETAIL, null);
    }

    public interface ClickMore{
        void onClickMore(int index);
    }
}
