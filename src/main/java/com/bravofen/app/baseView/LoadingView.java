package com.bravofen.app.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bravofen.app.ui.R;

/**
 * Spinner centred in its area, shown while the view is visible. Callers only switch its
 * visibility. Not the same as custom.LoadingView, whose spinner starts hidden.
 */
public class LoadingView extends FrameLayout {

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_loading, this);
	}
}
