/*
 * Lists the user's channels in a swipe-menu list and lets each row be deleted or moved to the top.
 * Swiping a row reveals the two buttons built by mCreator, and mClickListener maps the tapped
 * button's index to remove or SetTop. Both send the channel id to the user module and, on success,
 * replace mChannelDataList and the adapter together so row positions keep matching the data. The
 * title type switches between 1 and 10 depending on whether at least five channels are listed. The
 * title's right image opens the search page and its left image closes this page.
 */
package com.bravofen.app.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ChannelInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.module.channel.ChannelManagerAdapter;
import com.bravofen.app.swipemenulistview.SwipeMenu;
import com.bravofen.app.swipemenulistview.SwipeMenuCreator;
import com.bravofen.app.swipemenulistview.SwipeMenuItem;
import com.bravofen.app.swipemenulistview.SwipeMenuListView;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

/** 频道管理界面 */
public class ChannelManagerActivity extends BaseActivity {
	private TitleView								mTitleView;

	private SwipeMenuListView						mChannelList;
	private ChannelManagerAdapter					mAdapter;
	/**
	 * Row positions from mClickListener index into this list, so it must always be the list the
	 * current adapter was built from; the success callbacks replace both at once for that reason.
	 */
	private List<ChannelInfo>						mChannelDataList;
	/**
	 * Builds the menu for each row, and the order of addMenuItem fixes the index the click
	 * listener receives: the cancel item is added first (index 0, 100dp wide) and the top item
	 * second (index 1, 60dp wide). Swapping the two blocks would swap the actions in
	 * mClickListener.
	 */
	private SwipeMenuCreator						mCreator	= new SwipeMenuCreator() {

																	@Override
																	public void create(
																			SwipeMenu menu) {
																		SwipeMenuItem cancelItem = new SwipeMenuItem(
																				getApplicationContext());
																		// setBackground is given a color resource id here,
																		// not a color value.
																		cancelItem.setBackground(R.color.color_edit_bordor);
																		// The width is given in dp and converted to pixels,
																		// so the button keeps the same physical size on
																		// screens of different density.
																		cancelItem.setWidth(Utils
																				.convertDpToPixelInt(
																						getApplicationContext(),
																						100));
																		cancelItem.setTitle(getString(R.string.text_channelmanager_cancel));
																		cancelItem.setTitleSize(18);
																		cancelItem.setTitleColor(Color.WHITE);
																		menu.addMenuItem(cancelItem);

																		SwipeMenuItem topItem = new SwipeMenuItem(
																				getApplicationContext());
																		topItem.setBackground(R.color.color_highlight_3);
																		topItem.setWidth(Utils
																				.convertDpToPixelInt(
																						getApplicationContext(),
																						60));
																		topItem.setTitle(getString(R.string.text_channelmanager_top));
																		topItem.setTitleSize(18);
																		topItem.setTitleColor(Color.WHITE);
																		menu.addMenuItem(topItem);
																	}

																};
	/**
	 * position is the swiped row and index is the menu item within that row, numbered in the order
	 * mCreator added them.
	 */
	private SwipeMenuListView.OnMenuItemClickListener	mClickListener	= new SwipeMenuListView.OnMenuItemClickListener() {

															@Override
															public void onMenuItemClick(
																	int position,
																	SwipeMenu menu,
																	int index) {
																// Looks the channel up in the current list; this
																// relies on the adapter showing this same list in
																// the same order.
																ChannelInfo info = mChannelDataList
																		.get(position);
																// Index 0 is the cancel item and 1 is the top item;
																// any other index is ignored.
																switch (index) {
																	case 0 :
																		// The event is logged before the request is sent, so
																		// it is counted even when the request later fails.
																		StaticFunction
																				.getStatisticsHelper()
																				.onEvent(
																						StatisticsHelper.EVENT_CLICK_CANCEL_ON_CHANNELMANAGEPAGE);
																		remove(info);
																		break;
																	case 1 :
																		StaticFunction
																				.getStatisticsHelper()
																				.onEvent(
																						StatisticsHelper.EVENT_CLICK_TOP_ON_CHANNELMANAGEPAGE);
																		SetTop(info);
																		break;
																}
															}
														};
	
	/** title栏点击事件 */
	private TitleView.TitleViewInterface mTitleViewInterface = new TitleView.TitleViewInterface() {
		@Override
		public void clickSetButton() {
			// do nothing
		}

		@Override
		public void clickRightText() {
			// do nothing
		}

		@Override
		public void clickRightImage() {
			// 跳转至搜索页
			StaticFunction.getStatisticsHelper().onEvent(
					StatisticsHelper.EVENT_CLICK_PLUS_ON_CHANNELMANAGEPAGE);
			// Opens the search page with no extra page data.
			StaticFunction.getPageHelper().jumpPage(
					Define.KEY_PAGEID.PAGE_SEARCH, null);
		}

		@Override
		public void clickLeftText() {
			// do nothing
		}

		@Override
		public void clickLeftImage() {
			// Closes this page through the page helper, by its page id rather than by calling
			// finish directly.
			StaticFunction.getPageHelper().finishPage(
					Define.KEY_PAGEID.PAGE_CHANNEL_MANAGER);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up its views by id.
		setContentView(R.layout.activity_channel_manager);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		mTitleView = (TitleView) findViewById(R.id.activity_channel_manager_title);
		mChannelList = (SwipeMenuListView) findViewById(R.id.activity_channel_manager_listView);
		// Sets a default title type, which is then overwritten once the channel count is known
		// below.
		mTitleView.setTitleType(10);
		mTitleView
				.setTitle(getString(R.string.text_channelmanager_title));
		mChannelDataList = new ArrayList<ChannelInfo>();
		// The adapter is built over the list returned by the user module.
		mChannelDataList = BusinessManager.getInstance().userModule()
				.userChannels();
		// At five or more channels the title type is 1, otherwise 10: for example, 4 channels
		// gives type 10 and 5 channels gives type 1.
		if (5 <= mChannelDataList.size()) {
			mTitleView.setTitleType(1);
		}
		else {
			mTitleView.setTitleType(10);
		}
		mAdapter = new ChannelManagerAdapter(this, mChannelDataList);
		// The menu creator and the click listener are attached alongside the adapter, so every row
		// gets the two buttons and their taps are routed to mClickListener.
		mChannelList.setMenuCreator(mCreator);
		mChannelList.setOnMenuItemClickListener(mClickListener);
		mChannelList.setAdapter(mAdapter);
		mTitleView.setCallback(mTitleViewInterface);
	}

	/**
	 * Asks the user module to move the channel to the top. On success the returned list replaces
	 * mChannelDataList and a new adapter shows it (the module may have read its list back from the
	 * cache since this page took the old one). Errors are ignored, leaving the list and title as
	 * they were.
	 */
	private void SetTop(ChannelInfo info) {
		String id = info.id;
		BusinessManager.getInstance().userModule()
				.topChannel(id, new ModuleCallback.ChannelListCallback() {

					@Override
					public void onSuccess(List<ChannelInfo> channels) {
						// Replacing the field keeps later position lookups in mClickListener in
						// step with the rows now shown.
						mChannelDataList = channels;
						// A fresh adapter is built over the returned list instead of updating the
						// old one, because the field now points to a different list object.
						mAdapter = new ChannelManagerAdapter(ChannelManagerActivity.this, mChannelDataList);
						mChannelList.setAdapter(mAdapter);
					}
				}, new ModuleCallback.ErrorCallback() {

					@Override
					public void onError(int errorCode) {
					}
				});
	}

	/**
	 * Unfollows the channel. On success the returned list replaces mChannelDataList, a new adapter
	 * shows it, and the title type is recomputed from its new size. Errors leave both unchanged.
	 */
	private void remove(ChannelInfo info) {
		String id = info.id;
		BusinessManager.getInstance().userModule()
				.deleteChannel(id, new ModuleCallback.ChannelListCallback() {

					@Override
					public void onSuccess(List<ChannelInfo> channels) {
						mChannelDataList = channels;
						mAdapter = new ChannelManagerAdapter(ChannelManagerActivity.this, mChannelDataList);
						mChannelList.setAdapter(mAdapter);
						// Uses the same threshold as init, since a delete can drop the count below
						// five: for example, going from 5 to 4 channels switches the title from
						// type 1 to type 10.
						if (5 <= mChannelDataList
								.size()) {
							mTitleView.setTitleType(1);
						}
						else {
							mTitleView
									.setTitleType(10);
						}
					}
				}, new ModuleCallback.ErrorCallback() {

					@Override
					public void onError(int errorCode) {
					}
				});
	}
}
