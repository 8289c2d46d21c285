/*
 * A RelativeLayout subclass for parent rows of the left menu that adds no behaviour, only passing
 * each constructor's arguments to the superclass.
 */
package com.bravofen.app.module.exhibition;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LeftMenuParentItem extends RelativeLayout {

	public LeftMenuParentItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeftMenuParentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftMenuParentItem(Context context) {
		super(context);
	}
}
