/*
 * Abstract adapter base for card views, adding nothing to BaseAdapter.
 */
package com.bravofen.app.baseView.cardView;

import android.widget.BaseAdapter;

public abstract class BaseCardAdapter extends BaseAdapter {
}
