/*
 * Shows transient and modal feedback: custom toasts, a loading indicator and confirm popups.
 * Toasts are built from the application context, so they need no Activity, while the loading
 * indicator and popups take the caller's Context. The only state is the last loading indicator,
 * which showProcessing stores and dismissProcessing closes, so the two calls are used as a pair.
 */
package com.bravofen.app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseView.BottomPopup;
import com.bravofen.app.custom.ProgressHUD;
import com.bravofen.app.ui.R;

// 信息Toast框
public class MessageHelper {
	/**
	 * Holds only the most recently shown indicator. A second showProcessing replaces the
	 * reference, so the earlier indicator can no longer be dismissed through this helper.
	 */
	private ProgressHUD mProgressHUD = null;

    // 显示Toast
    public void showToast(String text) {
        LayoutInflater inflater = (LayoutInflater) GeneralHelper.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) toastView.findViewById(R.id.toastText);
        textView.setText(text);

        // A Toast built with the constructor and setView shows the inflated custom layout instead
        // of the standard text toast. CENTER_VERTICAL with zero offsets places it mid-screen.
        Toast toast = new Toast(GeneralHelper.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    // 显示带图标的Toast
    public void showToast(String text, int iconID) {
        LayoutInflater inflater = (LayoutInflater) GeneralHelper.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) toastView.findViewById(R.id.toastText);
        textView.setText(text);

        // Uses the same layout as the text-only toast, with the icon resource set into its image
        // view.
        ImageView iconView = (ImageView) toastView.findViewById(R.id.toastIcon);
        iconView.setImageResource(iconID);

        Toast toast = new Toast(GeneralHelper.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    // 显示Loading控件
    public void showProcessing(Context context, String text) {
        mProgressHUD = ProgressHUD.show(context, text, true, false, null);
        mProgressHUD.show();
    }

    // 隐藏Loading控件
    public void dismissProcessing() {
        // Does nothing if showProcessing was never called; the reference is kept after dismissal.
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }

    //显示确认信息框
    public void showPopup(Context context, String title, String text, final View.OnClickListener ok) {
        final Dialog popupDlg = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) GeneralHelper.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        TextView titleText = (TextView) popupView.findViewById(R.id.popup_title);
        titleText.setText(title);

        TextView contentText = (TextView) popupView.findViewById(R.id.popup_content);
        contentText.setText(text);

        popupView.findViewById(R.id.popup_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before ok runs, and ok receives the OK button's view as its
                // argument.
                popupDlg.dismiss();
                if (ok != null) {
                    ok.onClick(view);
                }
            }
        });

        popupView.findViewById(R.id.popup_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDlg.dismiss();
            }
        });

        // requestWindowFeature must come before setContentView or Android throws.
        // setCancelable(false) means Back does not close the popup, leaving the two buttons as the
        // only way out.
        popupDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDlg.setCancelable(false);
        popupDlg.setContentView(popupView);
        popupDlg.show();
    }

    /**
     * Shows a BottomPopup anchored to parentView with a single OK action labelled text; the second
     * overload also sets that label's colour.
     */
    public void showBottomPopup(Context context, View parentView, String text, View.OnClickListener ok) {
        BottomPopup popup = new BottomPopup(context);
        popup.setOKText(text);
        popup.setOKListener(ok);
        popup.show(parentView);
    }

    public void showBottomPopup(Context context, View parentView, String text, int color, View.OnClickListener ok) {
        BottomPopup popup = new BottomPopup(context);
        popup.setOKText(text);
        popup.setOKTextColor(color);
        popup.setOKListener(ok);
        popup.show(parentView);
    }
}
