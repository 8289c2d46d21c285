/*
 * Builds a card that lists bulletins as a vertical stack of expandable items between a top header
 * and a bottom "more" bar. setData stores the list and title, then addAllItem inflates one item
 * view per bulletin into mContentLayout, with a thin separator before each one. Each item opens a
 * detail page on tap, expands or collapses in place with a scale-and-margin animation, and toggles
 * a follow state through the bulletin module. Expand and collapse hide or restore the separators
 * around an item by reading neighbour state from the itemViewHolder tags. For the last item, the
 * bottom view's separator stands in for a following one.
 */
package com.bravofen.app.baseView.exhibition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitionSubjectView extends LinearLayout {
	
	/**
	 * The vertical margin an expanded item reaches, and also each item's left and right margin. It
	 * is always passed through Utils.convertDpToPixelInt before use.
	 */
	private static final int MARGIN = 10;
	
	private View					mRootView;
	private ExhibitionTopView		mTopView;
	private ExhibitionBottomView	mBottomView;
	private LinearLayout			mContentLayout;
	/**
	 * Read by addAllItem. Each item's handlers hold their own BulletinInfo, so later changes to
	 * this list do not reach items already built.
	 */
	private List<BulletinInfo>		mData;
	/**
	 * Null until setData runs. While it is null, a click on the bottom bar does nothing.
	 */
	private Define.ShowChannelInterface	mShowChannelInterface;
	/**
	 * Passed to jumpToChannel, and compared with the today-recommend string to choose which
	 * analytics event a click logs. Item clicks call equals on it, so it must be non-null by then.
	 */
	private String				mTitle;
	
	/**
	 * Stores the list and title and builds the items at once, so each call appends a fresh set of
	 * item views to mContentLayout. The comparison unboxes bShowBottom, so null throws. False
	 * hides the bottom bar, and nothing here shows it again.
	 */
	public void setData( List<BulletinInfo> info, String title, int nId, Boolean bShowBottom, Define.ShowChannelInterface showInterface ) {
		mData = info;
		mTitle = title;
		addAllItem();
		mTopView.setTitle( title );
		mTopView.setTypeImage( nId );
		mShowChannelInterface = showInterface;
		
		if ( false == bShowBottom ) {
			mBottomView.setVisibility( View.GONE );
		}
	}
	
	public ExhibitionSubjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context );
	}
	
	public ExhibitionSubjectView( Context context ) {
		super( context );
		init( context );
	}
	
	/**
	 * Inflates the layout into this view and caches its three parts. The bottom bar's listener
	 * reads mShowChannelInterface and mTitle at click time, so setData may come later.
	 */
	private void init( Context context ) {
		mRootView = LayoutInflater.from( context ).inflate( R.layout.view_exhibition_subject, this );
		mTopView = (ExhibitionTopView) mRootView.findViewById( R.id.view_exhibition_subject_topview );
		mBottomView = (ExhibitionBottomView) mRootView.findViewById( R.id.view_exhibition_subject_bottomview );
		mContentLayout = (LinearLayout) mRootView.findViewById( R.id.view_exhibition_subject_contentlayout );
		mData = new ArrayList<BulletinInfo>();

		mBottomView.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( mShowChannelInterface != null ) {
					// The logged event depends on login state; the jump happens either way.
					boolean bLogin = BusinessManager.getInstance().userModule().isLogin();
					if ( ! bLogin ) {
						StaticFunction.getStatisticsHelper().onEvent( StatisticsHelper.EVENT_CLICK_MORE_PROJECT_UNLOGIN );
					} else {
						StaticFunction.getStatisticsHelper().onEvent( StatisticsHelper.EVENT_CLICK_MORE_PROJECT_LOGIN );
					}

					mShowChannelInterface.jumpToChannel( mTitle );
				}
			}
		});
	}
	
	/**
	 * Per-item state stored as the item view's tag. pos is the item's child index in
	 * mContentLayout, which is odd because a separator precedes every item. sIsExpand records
	 * whether the item is open. Collapse reads the neighbours' tags at pos plus or minus two.
	 */
	private class itemViewHolder {
		public int pos;
		public boolean sIsExpand;
	}
	
	/**
	 * Walks mData in order; a null or empty list adds nothing. For three bulletins the children
	 * become separator 0, item 1, separator 2, item 3, separator 4, item 5. So item i has pos
	 * 2i+1, with separators at pos-1 and pos+1, except that the last item has no separator after
	 * it.
	 */
	private void addAllItem() {
		if ( mData != null && mData.size() > 0 ) {
			int nCount = mData.size();
			int childIndex = 0;
			for ( int i = 0; i < nCount; ++ i ) {
				if ( i < nCount ) {
					ImageView separotor = new ImageView( getContext() );
					separotor.setImageResource( R.color.color_separator_bg );
					separotor.setBackgroundResource( R.color.color_card_bg );
					// Separators span the width less 11 dp on each side and are 1 dp tall. Every
					// separator but the first also gets 11 dp of horizontal padding.
					LayoutParams SepParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
					
					int padding = Utils.convertDpToPixelInt( getContext(), 11 );
					if ( i != 0 ) {
						separotor.setPadding( padding, 0, padding, 0 );
					}
					
					SepParams.leftMargin = padding;
					SepParams.rightMargin = padding;
					SepParams.height = Utils.convertDpToPixelInt( getContext(), 1 );
					
					mContentLayout.addView( separotor, SepParams );
					
					// Counts the separator so the next item's pos matches its real child index.
					childIndex ++;
				}
				
				final BulletinInfo info = mData.get( i );
				// Inflated without a parent; its layout params come from the addView call at the
				// end of the loop.
				final View view = LayoutInflater.from( getContext() ).inflate( R.layout.view_exhibition_contentitem, null );
				final itemViewHolder holder = new itemViewHolder();
				holder.pos = childIndex;
				holder.sIsExpand = false;
				view.setTag( holder );
				view.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The detail page receives the bulletin id under the key "ID".
						Map<String, Object> data = new HashMap<String, Object>();
						data.put( "ID", info.id );

						// Today-recommend lists log a fixed MobclickAgent event without checking
						// login; other lists log by login state.
						if ( mTitle.equals( getResources().getString( R.string.text_today_recommand ) ) ) {	// 今日推荐列表
							MobclickAgent.onEvent( getContext(), "click_thecard_todayrecommandlist_for_notlogin" );
						} else {
							boolean logined = BusinessManager.getInstance().userModule().isLogin();

							if ( ! logined ) {
								StaticFunction.getStatisticsHelper().onEvent( StatisticsHelper.EVENT_TO_PROJECT_DETAIL_UNLOGIN );
							} else {
								StaticFunction.getStatisticsHelper().onEvent( StatisticsHelper.EVENT_TO_PROJECT_DETAIL_LOGIN );
							}
						}

						StaticFunction.getPageHelper().jumpPage( Define.KEY_PAGEID.PAGE_PROJECT_DETAIL, data );
					}
				});
				
				TextView titleView = (TextView) view.findViewById( R.id.view_exhibition_contentitem_text_title );
				titleView.setText( info.title );
				
				TextView caiGourenView = (TextView) view.findViewById( R.id.view_exhibition_contentitem_text_caigouren );
				caiGourenView.setText( GeneralHelper.getString(R.string.text_collect_buyer) + " " + info.tender );
				
				TextView sourceView = (TextView) view.findViewById( R.id.view_exhibition_contentitem_text_xinxilaiyuan );
				sourceView.setText( GeneralHelper.getString(R.string.text_collect_source) + " " + info.source );
				
				TextView dateView = (TextView) view.findViewById( R.id.view_exhibition_contentitem_text_date );
				String date = Utils.getDate( info.released );
				dateView.setText(date);

                final LinearLayout LayoutInfo = (LinearLayout) view.findViewById(R.id.view_exhibition_contentitem_layout_info);
				final LinearLayout layoutFollow = (LinearLayout) view.findViewById(R.id.view_exhibition_contentitem_layout_moreinfo);
				final ImageView separator = (ImageView) view.findViewById(R.id.view_exhibition_contentitem_img_seperator);
				final ImageView icon = (ImageView) view.findViewById( R.id.view_exhibition_contentitem_img_icon );

                final ImageView shrinkIcon = (ImageView) view.findViewById( R.id.view_exhibition_contentitem_img_shrink );
                shrinkIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
						if (mTitle.equals(getResources().getString( R.string.text_today_recommand ))) {
							MobclickAgent.onEvent( getContext(), "click_back_todayrecommandlist_for_notlogin" );
						} else {
							boolean logined = BusinessManager.getInstance().userModule().isLogin();

							if ( ! logined ) {
								StaticFunction.getStatisticsHelper().onEvent( StatisticsHelper.EVENT_CLICK_EXPAND_UNLOGIN );
							} else {
								StaticFunction.getStatisticsHelper().onEvent( StatisticsHelper.EVENT_CLICK_EXPAND_LOGIN );
							}
						}

                        // Collapse: marks this item closed before checking the neighbours.
                        itemViewHolder holder = (itemViewHolder) view.getTag();
                        int pos = holder.pos;
                        holder.sIsExpand = false;
                        view.setTag( holder );

						boolean bPreExpand = false;
						boolean bNextExpand = false;

                        // The child two back is the previous item. For the first item pos is 1, so
                        // pre is negative and no previous item is checked.
                        int pre = pos - 2;
                        if ( pre > 0 ) {
							itemViewHolder preHolder = (itemViewHolder) mContentLayout.getChildAt( pre ).getTag();
							if ( preHolder.sIsExpand )
								bPreExpand = true;
						}

						// A next index past the last child means this is the last item. Its lower
						// separator lives in the bottom view, so that one is shown again.
						int next = pos + 2;
                        if ( next < mContentLayout.getChildCount() ) {
							itemViewHolder nextHolder = (itemViewHolder) mContentLayout.getChildAt( next ).getTag();

							if ( nextHolder.sIsExpand )
								bNextExpand = true;
						} else {
							mBottomView.hideSeperator( false );
						}

						// Separators next to an expanded neighbour stay hidden
						if ( ! bPreExpand )
							mContentLayout.getChildAt( pos - 1 ).setVisibility( VISIBLE );
						if ( ! bNextExpand ) {
							// The last item has no separator at pos+1, so this bound keeps
							// getChildAt in range.
							if ( pos + 1 < mContentLayout.getChildCount() ) {
								mContentLayout.getChildAt( pos + 1 ).setVisibility( VISIBLE );
							}
						}

                        LayoutInfo.setVisibility( GONE );
                        layoutFollow.setVisibility( GONE );
                        separator.setVisibility( GONE );
                        icon.setVisibility( VISIBLE );

						// Each animator runs from the current scale back to 1.0 over 200 ms; only
						// the scaleX animator drives the margins.
						ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f});
						ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f});

						animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {

								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

								// Play time can pass the duration, so the ratio is capped at 1. At
								// 100 of 200 ms the ratio is 0.5 and both margins become 5 dp,
								// falling linearly to 0.
								float fPlayRatio = (float)animation.getCurrentPlayTime() / (float)(animation.getDuration());

								if ( fPlayRatio > 1f )
									fPlayRatio = 1f;

								params.topMargin = Utils.convertDpToPixelInt(getContext(), (1 - fPlayRatio) * MARGIN);
								params.bottomMargin = Utils.convertDpToPixelInt(getContext(), (1 - fPlayRatio) * MARGIN);
								view.setLayoutParams(params);
							}
						} );

						animator.addListener( new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// Pins the margins at 0 once the animation ends, whatever ratio
								// the last update saw.
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

								params.topMargin = Utils.convertDpToPixelInt(getContext(), 0);
								params.bottomMargin = Utils.convertDpToPixelInt(getContext(), 0);
								view.setLayoutParams(params);
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						} );

						animator2.setDuration( 200 );
						animator2.start();
						animator.setDuration( 200 );
						animator.start();
                    }
                });

				icon.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if ( mTitle.equals( getResources().getString( R.string.text_today_recommand ) ) ) {
							MobclickAgent.onEvent( getContext(), "click_downward_todayrecommandlist_for_notlogin" );
						}

						// Expand: hides the separators directly above and below. For the last
						// item, the bottom view's separator is hidden instead.
						itemViewHolder holder = (itemViewHolder) view.getTag();
						int pos = holder.pos;
						holder.sIsExpand = true;
						view.setTag( holder );
						mContentLayout.getChildAt( pos - 1 ).setVisibility( GONE );
						if ( pos + 1 < mContentLayout.getChildCount() )
							mContentLayout.getChildAt( pos + 1 ).setVisibility( GONE );
						else {
							mBottomView.hideSeperator( true );
						}

						LayoutInfo.setVisibility( VISIBLE );
						layoutFollow.setVisibility( VISIBLE );
						// INVISIBLE, unlike GONE, keeps the icon's space in the layout.
						icon.setVisibility( View.INVISIBLE );
						separator.setVisibility( VISIBLE );

						// Grows the item to 1.07 scale over 200 ms while the margins rise from 0
						// to MARGIN. At 50 ms the ratio is 0.25, giving 2.5 dp before conversion.
						ObjectAnimator animator = ObjectAnimator.ofFloat( view, "scaleX", new float[]{1.07f} );
						ObjectAnimator animator2 = ObjectAnimator.ofFloat( view, "scaleY", new float[]{1.07f} );

						animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate( ValueAnimator animation ) {
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

								float fPlayRatio = (float)animation.getCurrentPlayTime() / (float)(animation.getDuration());

								if ( fPlayRatio > 1f )
									fPlayRatio = 1f;

								params.topMargin = Utils.convertDpToPixelInt(getContext(), fPlayRatio * MARGIN);
								params.bottomMargin = Utils.convertDpToPixelInt(getContext(), fPlayRatio * MARGIN);
								view.setLayoutParams( params );
							}
						} );

						animator.addListener( new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

								params.topMargin = Utils.convertDpToPixelInt(getContext(), MARGIN);
								params.bottomMargin = Utils.convertDpToPixelInt(getContext(), MARGIN);
								view.setLayoutParams(params);
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						} );

						animator.setDuration( 200 );
						animator.start();
						animator2.setDuration( 200 );
						animator2.start();
					}
				});

                final LinearLayout attentionView = (LinearLayout) view.findViewById( R.id.view_exhibition_contentitem_moreinfo_attention );
                final ImageView attentionImageView = (ImageView) view.findViewById( R.id.view_exhibition_contentitem_moreinfo_guanzhu );
                final TextView attentionTextView = (TextView) view.findViewById( R.id.view_exhibition_contentitem_moreinfo_text_guanzhu );
                // The starting follow icon and text colour come from the bulletin's is_followed
                // flag.
                if ( info.is_followed ) {
                    attentionImageView.setImageResource( R.drawable.guanzhu1 );
					attentionTextView.setTextColor( getContext().getResources().getColor( R.color.color_highlight_3 ) );
                } else {
                    attentionImageView.setImageResource( R.drawable.guanzhu2 );
					attentionTextView.setTextColor( getContext().getResources().getColor( R.color.color_assist_text ) );
                }
                attentionView.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick(View v) {
						boolean bLogined = BusinessManager.getInstance().userModule().isLogin();
						if ( ! bLogined ) {	// 未登录：跳转到注册页面
							StaticFunction.getPageHelper().jumpPage( Define.KEY_PAGEID.PAGE_REGIST, null );
						} else {
							// The icon shows the module's follow state, written back into info
							// (a reloaded list holds copies the module does not update). Login
							// is checked again here, though it was true at click time.
							ModuleCallback.BulletinListCallback callback = new ModuleCallback.BulletinListCallback() {
								@Override
								public void onSuccess(List<BulletinInfo> bulletins) {
									info.is_followed = BusinessManager.getInstance().bulletinModule().followed( info.id );
									boolean bFollow = info.is_followed;
									ImageView attentionImageView = (ImageView) view.findViewById( R.id.view_exhibition_contentitem_moreinfo_guanzhu );
									TextView attentionTextView = (TextView) view.findViewById( R.id.view_exhibition_contentitem_moreinfo_text_guanzhu );

									// Events are logged only for a logged-in user; the icon and
									// colour update either way.
									if ( bFollow ) {
										if ( BusinessManager.getInstance().userModule().isLogin() ) {
											StaticFunction.getStatisticsHelper().onEvent( StatisticsHelper.EVENT_CLICK_ATTENTION_PROJECT_LOGIN );
										}

										attentionImageView.setImageResource( R.drawable.guanzhu1 );
										attentionTextView.setTextColor( getContext().getResources().getColor( R.color.color_highlight_3 ) );
									} else {
										if (BusinessManager.getInstance().userModule().isLogin()) {
											StaticFunction.getStatisticsHelper().onEvent( StatisticsHelper.EVENT_CLICK_UNATTENTION_PROJECT_LOGIN );
										}

										attentionImageView.setImageResource( R.drawable.guanzhu2 );
										attentionTextView.setTextColor( getContext().getResources().getColor( R.color.color_assist_text ) );
									}
								}
							};

							// Requests the opposite of the flag currently stored in info. The icon
							// changes only inside onSuccess.
							BusinessManager.getInstance().bulletinModule().followBulletin( info.id, ! info.is_followed, callback, null );
						}
                    }
                });
				
				// Items get side margins of MARGIN dp. Their top and bottom margins start at 0 and
				// change only through the expand and collapse animations.
				LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
				params.leftMargin = Utils.convertDpToPixelInt( getContext(), MARGIN );
				params.rightMargin = Utils.convertDpToPixelInt( getContext(), MARGIN );
				mContentLayout.addView( view, params );
				childIndex ++;
			}
		}
	}
}
