/*
 * Loads a URL received through the page helper into a WebView, with a loading overlay and a
 * failure overlay that has a retry control. onCreate calls init to read the "url" page parameter,
 * bind the views and install a WebViewClient, then calls loadWeb. loadWeb clears the failure flag
 * and shows the loading overlay before each load, and tapping retry calls it again. The
 * WebViewClient hides the loading overlay when a load finishes or fails and replaces the "loading"
 * title with the page's own title.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.ui.R;

import java.util.Map;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, TitleView.TitleViewInterface{
	private TitleView mTitleView;
	private String mUrlString;
	private WebView mWebView;
	private RelativeLayout mLoadingView;
	private RelativeLayout mFailureView;
	private TextView mRetryView;
	private ProgressBar mLoadingIndicator;
	/**
	 * Set by onReceivedError and cleared by loadWeb; tells onPageFinished whether the failure
	 * overlay should stay visible.
	 */
	private boolean mLoadFailed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		
		init();
		loadWeb();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	private void init(){
		Map<String, Object> param = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_WEBVIEW);
		// Without page info the URL stays null, and loadWeb passes that null to loadUrl.
		if (param != null) {
			mUrlString = (String)param.get("url");
		}
		
		mTitleView = (TitleView)findViewById(R.id.activity_web_view_title);
		mTitleView.setTitle(getString(R.string.text_loading));
		mTitleView.setTitleType(1);
		mTitleView.setCallback(this);
		mWebView = (WebView)findViewById(R.id.activity_webview);
		// The client refers to the overlay fields assigned further down; its callbacks only run
		// after loadWeb starts a load, and onCreate calls loadWeb after init has returned.
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				mTitleView.setTitle(view.getTitle());
				mLoadingView.setVisibility(View.INVISIBLE);
				// A failed load also finishes; its failure overlay stays over the error page.
				mFailureView.setVisibility(mLoadFailed ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mLoadFailed = true;
				mLoadingView.setVisibility(View.INVISIBLE);
				mFailureView.setVisibility(View.VISIBLE);
			}
		});
		
		mLoadingView = (RelativeLayout)findViewById(R.id.activity_webview_loading);
		mLoadingIndicator = (ProgressBar)findViewById(R.id.activity_webview_indicator);
		
		mFailureView = (RelativeLayout)findViewById(R.id.activity_webview_failure);
		mRetryView = (TextView)findViewById(R.id.activity_webview_retry);
		mRetryView.setOnClickListener(this);
	}
	@Override
	public void clickLeftImage() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_WEBVIEW);
	}
	@Override
	public void clickRightImage() {
		
	}

	@Override
	public void clickSetButton() {
		
	}
	@Override
	public void clickLeftText() {
		
	}

	@Override
	public void clickRightText() {
		
	}

	@Override
	public void onClick(View v) {
		if (v == mRetryView) {
			loadWeb();
		}
	}
	
	private void loadWeb(){
		
		// Reset before every load so that a retry which succeeds is not still shown as failed.
		mLoadFailed = false;
		mLoadingView.setVisibility(View.VISIBLE);
		mFailureView.setVisibility(View.INVISIBLE);
		
		mWebView.loadUrl(mUrlString);
	}
}
