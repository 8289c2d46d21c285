/*
 * Shows the signed-in user's name, a sign-in prompt and an avatar in the left menu, using a layout
 * inflated into this RelativeLayout. Every constructor runs init to bind the three child views, so
 * setData only works on a constructed view. setData takes the nickname and avatar from the user
 * module held by BusinessManager. It switches the name and status text on the login flag and loads
 * the avatar asynchronously through callbacks.
 */
package com.bravofen.app.baseView.leftMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

public class AccountView extends RelativeLayout {

    // View
    private View mRootView;
    private TextView mNameTextView;
    private TextView mStatusTextView;
    private ImageView mPhotoImageView;

    // Data
    private boolean mIsLogin;

    // Setter
    public void setData(boolean isLogin) {
        mIsLogin = isLogin;
        if (mIsLogin) {
            String name = BusinessManager.getInstance().userModule().nickName();
            // A logged-in user with an empty nickname gets the same placeholder name as a
            // logged-out user, and the status line is still hidden.
            if (name.equalsIgnoreCase("")) {
                mNameTextView.setText(GeneralHelper.getString(R.string.text_leftmenu_unlogin_name));
            }
            else {
                mNameTextView.setText(name);
            }
            mStatusTextView.setVisibility(GONE);
        }
        else {
            mStatusTextView.setText(R.string.text_leftmenu_unlogin_status);
            mStatusTextView.setVisibility(VISIBLE);
            mNameTextView.setText(R.string.text_leftmenu_unlogin_name);
        }
        // The avatar is requested whether or not the user is logged in; success shows the returned
        // bitmap and any error code swaps in a bundled drawable.
        BusinessManager.getInstance().userModule().userAvatar(new ModuleCallback.BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                mPhotoImageView.setImageBitmap(bitmap);
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                mPhotoImageView.setImageResource(R.drawable.morentouxiang);
            }
        });
    }

    // View Life Cycle
    public AccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountView(Context context) {
        super(context);
        init(context);
    }

    // Function
    private void init(Context context) {
        // Passing this as the parent attaches the inflated layout to this view, so the returned
        // root is this view and the lookups below search its children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_leftmenu_account, this);
        mNameTextView = (TextView)mRootView.findViewById(R.id.view_leftmenu_account_text_name);
        mStatusTextView = (TextView)mRootView.findViewById(R.id.view_leftmenu_account_text_status);
        mPhotoImageView = (ImageView)mRootView.findViewById(R.id.view_leftmenu_account_img_photo);
        mIsLogin = false;
    }

}
