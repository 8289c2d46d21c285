package com.bravofen.app.activity;

import android.os.Bundle;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.custom.JSWebView;
import com.bravofen.app.custom.LoadingView;
import com.bravofen.app.ui.R;

/**
 * First-run tutorial: the local page assets/html/index2.html, covered by a loading view until it
 * has loaded. Its only link is the start link; following it opens the home page and closes this
 * one.
 */
public class TutorialActivity extends BaseActivity implements JSWebView.JSWebViewCallback {
	private JSWebView mWebView;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		init();
	}

	@Override
	protected void onDestroy() {
		mWebView.onDestroy();
		super.onDestroy();
	}

	private void init() {
		mWebView = (JSWebView) findViewById(R.id.view_tutorial_webview);
		mLoadingView = (LoadingView) findViewById(R.id.view_tutorial_loading);
		mLoadingView.setState(LoadingView.LoadingViewState.LOADING_STATE);
		mWebView.setCallback(this);
		mWebView.loadLocalHtml();
	}

	@Override
	public void onLoadUrl(String url) {
		// JSWebView hands every link here instead of following it; the page's one link is the
		// start link. jumpPage comes first, so finishPage still closes this page, the top one.
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_HOME, null);
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_TUTORIAL);
	}

	@Override
	public void onPageFinished() {
		mLoadingView.setState(LoadingView.LoadingViewState.FINISHED_STATE);
	}
}
