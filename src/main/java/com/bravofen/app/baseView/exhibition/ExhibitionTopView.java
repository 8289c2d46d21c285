/*
 * A header strip with a type icon and a title, which ExhibitionSubjectView.setData fills through
 * setTitle and setTypeImage.
 */
package com.bravofen.app.baseView.exhibition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class ExhibitionTopView extends LinearLayout {
	
	private View 		mRootView;
	private TextView	mTypeTextView;
	private ImageView 	mTypeImageView;
	
	public void setTitle( String strTitle ) {
		mTypeTextView.setText( strTitle );
	}

	/**
	 * nId is a drawable resource id, passed straight to setImageResource.
	 */
	public void setTypeImage( int nId ) {
		mTypeImageView.setImageResource( nId );
	}
	
	public ExhibitionTopView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context );
	}
	
	public ExhibitionTopView( Context context ) {
		super( context );
		init( context );
	}
	
	/**
	 * Inflates with this view as the root, so the layout's views are children here before the two
	 * lookups.
	 */
	private void init( Context context ) {
		mRootView = LayoutInflater.from( context ).inflate( R.layout.view_exhibition_top, this );
		mTypeImageView = (ImageView) mRootView.findViewById( R.id.view_exhibition_top_img_type );
		mTypeTextView = (TextView) mRootView.findViewById( R.id.view_exhibition_top_text_type );
	}
}
