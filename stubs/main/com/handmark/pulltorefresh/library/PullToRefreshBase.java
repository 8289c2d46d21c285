// Stand-in for the handmark PullToRefresh library's base view (com.handmark.pulltorefresh.library.PullToRefreshBase),
// which no registry serves. A LinearLayout holding the refreshable view; a drag past the touch slop at an edge asks for a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        PULL_DOWN_TO_REFRESH,
        PULL_UP_TO_REFRESH,
        BOTH;

        boolean allowsPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean allowsPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;

    private static final int PULL_DOWN = 1;

    private static final int PULL_UP = 2;

    private final T mRefreshableView;

    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;

    private OnRefreshListener2<T> mOnRefreshListener;

    private boolean mRefreshing;

    private float mInitialY;

    private int mPull = PULL_NONE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context);
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its first content at the top. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its last content at the bottom. */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * In this stub this only lets pulls start again, while the library also scrolls its loading
     * view back out of sight.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
    }

    /** Children given by a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("the refreshable view takes no children");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullEnabled()) {
            mPull = PULL_NONE;
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            mPull = PULL_NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mPull == PULL_NONE) {
                mPull = startedPull(event.getY() - mInitialY);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPull = PULL_NONE;
            break;
        default:
            break;
        }
        return mPull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullEnabled()) {
            mPull = PULL_NONE;
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            mPull = PULL_NONE;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mPull == PULL_NONE) {
                mPull = startedPull(event.getY() - mInitialY);
            }
            return true;
        case MotionEvent.ACTION_UP:
            int pull = mPull;
            mPull = PULL_NONE;
            if (pull != PULL_NONE) {
                refresh(pull);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mPull = PULL_NONE;
            return true;
        default:
            return true;
        }
    }

    private boolean pullEnabled() {
        return mMode != Mode.DISABLED && !mRefreshing;
    }

    /** The pull a vertical drag of dy pixels starts, or PULL_NONE. */
    private int startedPull(float dy) {
        // In this stub, a drag of more than the touch slop toward an allowed edge counts as a pull
        // whatever its sideways movement, and releasing it always refreshes. The library instead,
        // by default, leaves drags that are more sideways than vertical to the child, shows a
        // header or footer loading view that follows the finger, and refreshes only when released
        // past that view's size.
        if (dy > mTouchSlop && mMode.allowsPullDown() && isReadyForPullDown()) {
            return PULL_DOWN;
        }
        if (dy < -mTouchSlop && mMode.allowsPullUp() && isReadyForPullUp()) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    private void refresh(int pull) {
        mRefreshing = true;
        OnRefreshListener2<T> listener = mOnRefreshListener;
        if (listener == null) {
            return;
        }
        if (pull == PULL_DOWN) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }
}
