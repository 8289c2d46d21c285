/*
 * Overlay that shows one of four looks, chosen through setState: idle, spinner, failure panel with
 * retry, or hidden. init inflates the layout into this view and looks up the failure panel, the
 * progress bar and the retry text. It then routes retry clicks to the optional callback and starts
 * in NORMAL_STATE. The layout must provide all three ids, with the retry text nested inside the
 * failure panel.
 */
package com.bravofen.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class LoadingView extends FrameLayout {

    private LinearLayout m_llLoadingFailed;
    private ProgressBar m_pbLoadingBar;
    private TextView m_tvRetryButton;

    private LoadingViewCallback m_callback = null;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.loading_view, this);

        m_llLoadingFailed = (LinearLayout)findViewById(R.id.llLoadingFailed);
        m_pbLoadingBar = (ProgressBar)findViewById(R.id.pbLoadingBar);
        // The lookup runs inside the failure panel, not the whole view. If the layout puts the
        // retry text anywhere else, this returns null and the next line throws.
        m_tvRetryButton = (TextView)m_llLoadingFailed.findViewById(R.id.tvTryAgain);
        m_tvRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a retry click does nothing.
                if(m_callback != null) {
                    m_callback.onRetryClicked();
                }
            }
        });

        setState(LoadingViewState.NORMAL_STATE);
    }

    /**
     * The first three states set this view and both children explicitly, so the result does not
     * depend on the previous state. FINISHED_STATE only hides the whole view and leaves the
     * children as they were. For example, ERROR then FINISHED keeps the failure panel set visible
     * underneath, until a later state call resets it. A null state matches no branch and changes
     * nothing.
     */
    public void setState(LoadingViewState state) {
        if(state == LoadingViewState.NORMAL_STATE) {
            setVisibility(View.VISIBLE);
            m_llLoadingFailed.setVisibility(View.GONE);
            m_pbLoadingBar.setVisibility(View.GONE);
        } else if(state == LoadingViewState.LOADING_STATE) {
            setVisibility(View.VISIBLE);
            m_llLoadingFailed.setVisibility(View.GONE);
            m_pbLoadingBar.setVisibility(View.VISIBLE);
        } else if(state == LoadingViewState.ERROR_STATE) {
            setVisibility(View.VISIBLE);
            m_llLoadingFailed.setVisibility(View.VISIBLE);
            m_pbLoadingBar.setVisibility(View.GONE);
        } else if(state == LoadingViewState.FINISHED_STATE) {
            setVisibility(View.GONE);
        }
    }

    public void setCallback(LoadingViewCallback callback) {
        m_callback = callback;
    }

    public enum LoadingViewState {
        NORMAL_STATE,
        LOADING_STATE,
        ERROR_STATE,
        FINISHED_STATE
    }

    public interface LoadingViewCallback {
        public void onRetryClicked();
    }
}
