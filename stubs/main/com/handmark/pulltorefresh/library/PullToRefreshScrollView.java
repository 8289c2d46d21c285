// Stand-in for the handmark PullToRefresh library's scroll view (com.handmark.pulltorefresh.library.PullToRefreshScrollView),
// which no registry serves. The refreshable view is a ScrollView holding the layout's child.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scroll = getRefreshableView();
        View content = scroll.getChildAt(0);
        if (content == null) {
            return true;
        }
        return scroll.getScrollY() + scroll.getHeight() - scroll.getPaddingBottom() >= content.getBottom();
    }
}
