/*
 * Shows the user's nickname and avatar and lets the user replace the avatar with a camera shot or
 * a gallery picture chosen from a bottom popup. onCreate binds the views, builds the popup, fills
 * in the name and asks the user module for the avatar bitmap through callbacks. onResume reads the
 * name again each time the page returns to the foreground, for example after the nickname page
 * that onClick opens. The popup buttons start the camera or the picker with request codes.
 * onActivityResult matches those codes, scales the picture to 128 by 128, shows it and passes a
 * file path to changeUserAvatar.
 */
package com.bravofen.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.common.Utility;
import com.bravofen.app.ui.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserActivity extends BaseActivity implements View.OnClickListener, TitleView.TitleViewInterface{
	private TitleView mTitleView;
	
	private RelativeLayout mAvatarView;
	private RelativeLayout mNameView;
	
	private TextView mNameTextView;
	private ImageView mAvatarImageView;
	private PopupWindow mPopupWindow;
	private View mPopupContentView;
	private LinearLayout mPopupContainer;
	private Button mTakePhotoBtn, mPickGalleryBtn, mCancelBtn;
	/**
	 * Request codes passed to startActivityForResult in onClick; onActivityResult tells the camera
	 * and gallery results apart only by these values.
	 */
	private final int PHOTO_WITH_CAMERA = 1188386;
	private final int CHOOSE_PICTURE = 1188387;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user);
		
		init();
		
		initPopup();
		
		String name = BusinessManager.getInstance().userModule().nickName();
		// An empty nickname shows the not-logged-in placeholder text instead.
		if (!name.equalsIgnoreCase("")) {
			mNameTextView.setText(name);
		} else {
			mNameTextView.setText(getString(R.string.text_leftmenu_unlogin_name));
		}
		
		// The avatar arrives through a callback, not as a return value; any error code falls back
		// to the bundled default avatar drawable.
		BusinessManager.getInstance().userModule().userAvatar(new ModuleCallback.BitmapCallback() {
			
			@Override
			public void onSuccess(Bitmap bitmap) {
				mAvatarImageView.setImageBitmap(bitmap);
			}
		}, new ModuleCallback.ErrorCallback() {
			
			@Override
			public void onError(int code) {
				mAvatarImageView.setImageResource(R.drawable.morentouxiang);
			}
		});
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		String name = BusinessManager.getInstance().userModule().nickName();
		if (!name.equalsIgnoreCase("")) {
			mNameTextView.setText(name);
		} else {
			mNameTextView.setText(getString(R.string.text_leftmenu_unlogin_name));
		}
	}
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result matches neither branch, so both the avatar and the popup
		// are left as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_WITH_CAMERA:
				// The camera writes here because onClick passed this same file as EXTRA_OUTPUT, so
				// the returned data intent is not read.
				String filePath = Utility.getWritablePath() + "/" + "avatar.jpg";
				Bitmap btm = BitmapFactory.decodeFile(filePath);
				btm = Utility.zoomBitmap("avatar.jpg", btm, 128, 128);
				mAvatarImageView.setImageBitmap(btm);
				
				// Null callbacks mean the outcome of the upload is not observed here; the scaled
				// bitmap is shown before it completes.
				BusinessManager.getInstance().userModule().changeUserAvatar(filePath, null, null);
				hidePopup();
				break;
			case CHOOSE_PICTURE:
				Uri selectedImage = data.getData();
				// The content Uri is turned into a file path by querying the media DATA column.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
			    Cursor cursor = getContentResolver().query(selectedImage, 
			                    filePathColumn, null, null, null);
			    // A null cursor, or an item with no row, file path or readable picture, leaves the
			    // avatar unchanged, but the popup still closes.
			    if (cursor != null) {
			    	boolean hasRow = cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// A missing column gives index -1, so the path stays null rather than reading
					// a bad column.
					String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					// The cursor is closed before decoding because only the path string is needed
					// after this.
					cursor.close();
					
					Bitmap bmp = BitmapFactory.decodeFile(picturePath);
					
					if (bmp != null) {
						Bitmap newBmp = Utility.zoomBitmap("avatar.jpg", bmp, 128, 128);
						mAvatarImageView.setImageBitmap(newBmp);
						
						// The path sent is the avatar.jpg location under the writable directory
						// that the camera branch also uses, not picturePath.
						BusinessManager.getInstance().userModule().changeUserAvatar(Utility.getWritablePath() + "/" + "avatar.jpg", null, null);
					}
			    }
				hidePopup();
				break;
			}
		}
	}

	/**
	 * Must run before onCreate fills in the name and avatar, since the view fields are null until
	 * this binds them; the title bar reports its clicks back through this activity's
	 * TitleViewInterface methods.
	 */
	private void init(){
		mTitleView = (TitleView)findViewById(R.id.activity_user_title);
		mTitleView.setTitle(getString(R.string.text_user_title));
		mTitleView.setTitleType(1);
		mTitleView.setCallback(this);
		
		mAvatarView = (RelativeLayout)findViewById(R.id.view_user_avatar);
		mAvatarView.setOnClickListener(this);
		mNameView = (RelativeLayout)findViewById(R.id.view_user_name);
		mNameView.setOnClickListener(this);
		
		mAvatarImageView = (ImageView)findViewById(R.id.view_user_avatar_view);
		mNameTextView = (TextView)findViewById(R.id.view_user_name_view);
	}
	
	private void initPopup() {
		// The content view is inflated without a parent and made clickable, so a tap outside the
		// button container reaches onClick and closes the popup.
		mPopupContentView = View.inflate(this, R.layout.view_photo_popup, null);
		mPopupContainer = (LinearLayout)mPopupContentView.findViewById(R.id.ll_popup_container);
		mTakePhotoBtn = (Button)mPopupContentView.findViewById(R.id.popup_take_photo);
		mTakePhotoBtn.setOnClickListener(this);
		mPickGalleryBtn = (Button) mPopupContentView.findViewById(R.id.popup_from_gallery);
		mPickGalleryBtn.setOnClickListener(this);
		mCancelBtn = (Button) mPopupContentView.findViewById(R.id.popup_cancel);
		mCancelBtn.setOnClickListener(this);
		mPopupContentView.setOnClickListener(this);
		
		mPopupWindow = new PopupWindow();
		// Full-screen size lets the content view cover the whole screen and catch taps on the area
		// around the buttons.
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(mPopupContentView);
	}
	
	private void showPopup() {
		// The whole popup fades in while the button container slides in from the bottom;
		// mAvatarView only supplies the window to attach to, with zero offsets at bottom gravity.
		mPopupContentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.animfadein));
		mPopupContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.animbottomin));
		mPopupWindow.showAtLocation(mAvatarView, Gravity.BOTTOM, 0, 0);
		mPopupWindow.update();
	}
	
	private void hidePopup() {
		mPopupWindow.dismiss();
	}
	@Override
	public void clickLeftImage() {
		// The back arrow closes the page through the page helper under its page ID rather than by
		// calling finish directly.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_USER);
	}

	@Override
	public void clickRightImage() {
		
	}

	@Override
	public void clickSetButton() {
		
	}
	@Override
	public void clickLeftText() {
		
	}

	@Override
	public void clickRightText() {
		
	}
	/**
	 * One listener serves the two rows and every popup control, dispatching by view identity.
	 */
	@Override
	public void onClick(View v) {
		if (v == mAvatarView) {
			showPopup();
		} 
		else if(v == mNameView){
			Map<String, Object> param = new HashMap<String, Object>();
			// The nickname page receives new_user set to false and the current nickname as
			// old_name.
			param.put("new_user",false);
			param.put("old_name",BusinessManager.getInstance().userModule().nickName());
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CHANGE_NICKNAME, param);
		}
		else if (v == mPopupContentView) {
			hidePopup();
		} else if (v == mTakePhotoBtn) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Utility.getWritablePath(),"avatar.jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, PHOTO_WITH_CAMERA);
		} else if (v == mPickGalleryBtn) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// Asks for any image type from the external images collection; the result comes back
			// under CHOOSE_PICTURE.
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(intent, CHOOSE_PICTURE);
		} else if (v == mCancelBtn) {
			hidePopup();
		}
	}

}
