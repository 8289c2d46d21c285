package com.bravofen.app.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravofen.app.ui.R;

/**
 * Small floating dialog with a spinner and an optional message, shown while work is in progress.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builds the HUD and shows it. The spinner turns when indeterminate is true; an empty message
	 * hides the text line.
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setContentView(R.layout.progress_hud);

		TextView messageView = (TextView) dialog.findViewById(R.id.message);
		if (message == null || message.length() == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}

		if (indeterminate) {
			ImageView spinner = (ImageView) dialog.findViewById(R.id.spinnerImageView);
			spinner.startAnimation(AnimationUtils.loadAnimation(context, R.anim.spinner));
		}

		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
