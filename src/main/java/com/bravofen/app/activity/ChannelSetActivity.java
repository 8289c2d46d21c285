/*
 * Shows the settings for one channel that the page helper passes in under the key "Channel". The
 * channel's name is displayed, tapping the cancel text deletes the channel through the user module
 * and closes the page on success, and unchecking the push switch sends a top request for the
 * channel. The title's left image closes the page.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.baseView.switchButton.SwitchButton;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ChannelInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.List;
import java.util.Map;

/** 频道设置界面 */
public class ChannelSetActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate from the page data, then read by init for the name and by the switch
	 * listener and deleteChannel for its id.
	 */
	private ChannelInfo			 mChannel; //频道信息
	private TextView			 mCancelTextView; // 取消关注按钮
	private TextView			 mChannelNamTextView; // 频道名称
	private TitleView			 mTitleView;
	private SwitchButton mSwitch; // 推送按钮
	
	/**title栏点击事件*/
	private TitleView.TitleViewInterface mTitleViewInterface = new TitleView.TitleViewInterface() {

		@Override
		public void clickSetButton() {
			
		}

		@Override
		public void clickRightText() {
			
		}

		@Override
		public void clickRightImage() {
			
		}

		@Override
		public void clickLeftText() {
			
		}

		@Override
		public void clickLeftImage() {
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_CHANNEL_SETTING);			
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelset);
		// This is the data map that was supplied when the page was opened.
		Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo(
				Define.KEY_PAGEID.PAGE_CHANNEL_SETTING);
		if (data != null) {
			mChannel = (ChannelInfo) data.get("Channel");
		}
		// init runs after mChannel is read, because it writes mChannel.name into the name view.
		init();
	}

	/**
	 * Only the cancel text is handled here. The switch is also registered with this listener in
	 * init, but its id matches no case, so a tap on it does nothing here.
	 */
	@Override
	public void onClick(View v) {
		int nId = v.getId();
		switch (nId) {
		case R.id.activity_channel_text_cancel:
			deleteChannel();
			break;
		}
	}

	/**
	 * On success the page is closed and the returned list is not used. No error callback is
	 * passed, so this page takes no action on a failure.
	 */
	private void deleteChannel() {
		String id = mChannel.id;
		BusinessManager.getInstance().userModule()
				.deleteChannel(id, new ModuleCallback.ChannelListCallback() {

					@Override
					public void onSuccess(List<ChannelInfo> channels) {
						StaticFunction.getPageHelper().finishPage(
								Define.KEY_PAGEID.PAGE_CHANNEL_SETTING);
					}
				}, null);
	}

	private void init() {
		mCancelTextView = (TextView) findViewById(R.id.activity_channel_text_cancel);
		mChannelNamTextView = (TextView) findViewById(R.id.activity_channelset_text_channelnamevalue);
		mTitleView = (TitleView) findViewById(R.id.activity_channel_titleview);
		mSwitch = (SwitchButton) findViewById(R.id.activity_channelset_switch);
		// The switch is unchecked before its listener is attached, so this initial state does not
		// trigger the listener.
		mSwitch.setChecked(false);
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a change to unchecked sends a request, and checking the switch does
				// nothing. Because the switch starts unchecked, a request goes out only after the
				// user checks it and then unchecks it.
				if (isChecked == false) {
					BusinessManager.getInstance().userModule().topChannel(mChannel.id, new ModuleCallback.ChannelListCallback(){
						@Override
						public void onSuccess(List<ChannelInfo> channels) {}
					}, new ModuleCallback.ErrorCallback(){
						@Override
						public void onError(int errorCode) {}
					});
				}
			}});
		mTitleView.setTitleType(1);
		mTitleView.setCallback(mTitleViewInterface);
		mTitleView.setTitle(getString(R.string.text_channelset_title));
		mCancelTextView.setOnClickListener(this);
		// The switch also gets this activity as its click listener, but onClick has no case for
		// its id.
		mSwitch.setOnClickListener(this);
		mChannelNamTextView.setText(mChannel.name);
	}
}
