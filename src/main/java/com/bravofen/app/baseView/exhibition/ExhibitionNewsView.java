/*
 * Exhibition news section made of a title header, a vertical list of news rows with thin
 * separators, and a footer that opens the matching channel. setData stores the callbacks and
 * builds the rows from the list, then sets the header title and type image. The stored title is
 * what the footer click later passes to jumpToChannel. The footer click also records a statistics
 * event that depends on whether the user is logged in.
 */
package com.bravofen.app.baseView.exhibition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.module.news.NewsItemView;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionNewsView extends LinearLayout {

    private View mRootView;
    private ExhibitionTopView mTopView;
    private LinearLayout mContentLayout;
    private ExhibitionBottomView mBottomView;
    private List<NewsInfo> mData;
    private Define.ShowChannelInterface mShowChannelInterface;
    private NewsItemView.ShowCollectionPageIF mShowCollectionPageIF;
    private String mTitle;

    /**
     * Rows are appended to the content layout and nothing is removed first, so each call adds the
     * whole list again below any earlier rows; the callbacks are stored before addAllItem so every
     * new row gets the current collection callback.
     */
    public void setData(List<NewsInfo> info, String title, int nId, Define.ShowChannelInterface callback, NewsItemView.ShowCollectionPageIF showCollectionPageIF){
        mData = info;
        mShowChannelInterface = callback;
        mShowCollectionPageIF = showCollectionPageIF;
        addAllItem();

        mTitle = title;
        mTopView.setTitle(title);
        mTopView.setTypeImage(nId);
    }

    public ExhibitionNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ExhibitionNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExhibitionNewsView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_exhibition_news, this);
        mTopView = (ExhibitionTopView)mRootView.findViewById(R.id.view_exhibition_news_topview);
        mBottomView = (ExhibitionBottomView)mRootView.findViewById(R.id.view_exhibition_news_bottomview);
        mContentLayout = (LinearLayout)mRootView.findViewById(R.id.view_exhibition_news_contentlayout);
        // Starts empty so the view has a non-null list before setData; setData replaces it and may
        // set it to null, which addAllItem then skips.
        mData = new ArrayList<NewsInfo>();

        mBottomView.setData(context.getString(R.string.text_exhibition_morenews));

        mBottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a channel callback the click does nothing, not even the statistics
                // event.
                if (mShowChannelInterface != null){
                    boolean bLogin = BusinessManager.getInstance().userModule().isLogin();
                    if (bLogin == false){
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_MORE_NEWS_UNLOGIN);
                    }else{
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_MORE_NEWS_LOGIN);
                    }
                    mShowChannelInterface.jumpToChannel(mTitle );
                }

            }
        });

    }

    /**
     * Adds two children per news item, a separator and then the row, so three items give six
     * children: separator, row, separator, row, separator, row.
     */
    private void addAllItem(){
        if (mData != null && mData.size() > 0) {
            int nCount = mData.size();
            for (int i = 0; i < nCount; i++){
                if (i < nCount) {
                    ImageView separotor = new ImageView(getContext());
                    separotor.setImageResource(R.color.color_separator_bg);
                    separotor.setBackgroundResource(R.color.color_card_bg);
                    LinearLayout.LayoutParams SepParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int padding = Utils.convertDpToPixelInt(getContext(), 11);
                    // The first separator gets no inner padding; later ones get 11dp left and
                    // right padding on top of the 11dp margins.
                    if (i != 0) {
                        separotor.setPadding(padding, 0, padding, 0);
                    }
                    SepParams.leftMargin = padding;
                    SepParams.rightMargin = padding;
                    // Height is fixed at 1dp, overriding WRAP_CONTENT, so the separator draws as a
                    // thin line whatever the image's size.
                    SepParams.height = Utils.convertDpToPixelInt(getContext(), 1);
                    mContentLayout.addView(separotor, SepParams);
                }
                NewsInfo info = mData.get(i);
                NewsItemView itemView = new NewsItemView(getContext());
                itemView.setFrompage(1);
                itemView.setData(info);
                itemView.setShowCollectionPage(mShowCollectionPageIF);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // News rows use 10dp side margins, so the separators above them are inset 1dp
                // further on each side.
                params.leftMargin = Utils.convertDpToPixelInt(getContext(), 10);
                params.rightMargin = Utils.convertDpToPixelInt(getContext(), 10);
                mContentLayout.addView(itemView, params);
            }
        }
    }

}
