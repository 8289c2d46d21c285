package com.bravofen.app.baseView.switchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb: thumb on the right and a blue track
 * when checked, thumb on the left and a grey track when not. A tap toggles it (CompoundButton's
 * click handling), which reports to the OnCheckedChangeListener and then the OnClickListener.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_TRACK_ON = 0xFF3A9BE8;
	private static final int COLOR_TRACK_OFF = 0xFFD6D6D6;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private Paint mPaint;
	private RectF mTrackRect;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTrackRect = new RectF();
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gives 50dp x 30dp.
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
		int height = resolveSize((int) (30 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		float radius = height / 2f;
		boolean checked = isChecked();

		mPaint.setColor(checked ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
		mTrackRect.set(0, 0, width, height);
		canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

		float inset = height / 15f;
		float thumbRadius = radius - inset;
		float cx = checked ? width - radius : radius;
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, radius, thumbRadius, mPaint);
	}
}
