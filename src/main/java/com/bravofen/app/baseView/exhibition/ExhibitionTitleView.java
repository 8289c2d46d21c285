/*
 * A title bar that inflates its layout into itself and shows text set through setTitle. Taps on
 * its menu and search images go to a registered ExhibitionTitleInterface.
 */
package com.bravofen.app.baseView.exhibition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class ExhibitionTitleView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Receives the two button taps; each method is called from onClick on the UI thread.
	 */
	public interface ExhibitionTitleInterface {
		public void onMenuClick();
		public void onSearchClick();
	}
	
	private View mRootView;
	private ExhibitionTitleInterface mCallback;
	
	private TextView mTitleTextView;
	private ImageView mSearchView;
	private ImageView mMenuView;
	
	/**
	 * May be set at any time or left null; taps that arrive while it is null are ignored.
	 */
	public void setCallback( ExhibitionTitleInterface callback ) {
		mCallback = callback;
	}
	
	public void setTitle( String strTitle ) {
		mTitleTextView.setText( strTitle );
	}
	
	public ExhibitionTitleView( Context context, AttributeSet attrs,
			int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		init( context );
	}
	
	public ExhibitionTitleView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context );
	}
	
	public ExhibitionTitleView( Context context ) {
		super( context );
		init( context );
	}
	
	private void init( Context context ) {
		mRootView = LayoutInflater.from( context ).inflate( R.layout.view_title_exhentition, this );
		
		mMenuView = (ImageView) mRootView.findViewById( R.id.view_title_exhentition_img_menu );
		mTitleTextView = (TextView) mRootView.findViewById( R.id.view_title_exhentition_text_title );
		mSearchView = (ImageView) mRootView.findViewById( R.id.view_title_exhentition_img_search );
		
		mMenuView.setOnClickListener( this );
		mSearchView.setOnClickListener( this );
	}

	@Override
	public void onClick( View v ) {
		int nId = v.getId();
		
		// Both images share this listener, so the view id picks the callback; any other id does
		// nothing.
		switch ( nId ) {
		case R.id.view_title_exhentition_img_menu:
			if ( mCallback != null ) {
				mCallback.onMenuClick();
			}
			break;
		case R.id.view_title_exhentition_img_search:
			if ( mCallback != null ) {
				mCallback.onSearchClick();
			}
			break;
		}
	}
}
