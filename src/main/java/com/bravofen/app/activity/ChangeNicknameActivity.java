/*
 * Edits the user's nickname. The page info supplies a new_user flag and an old_name to pre-fill
 * the field. Without page info these default to false and "". The flag also picks title type 9 or
 * 3. The title's right text sends a non-empty name to the user module. On success a new user is
 * sent back to the home page, and anyone else just closes this page.
 */
package com.bravofen.app.activity;

import android.os.Bundle;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.ClearEditText;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.UserInfo;
import com.bravofen.app.ui.R;

import java.util.Map;

public class ChangeNicknameActivity extends BaseActivity implements TitleView.TitleViewInterface {
	private TitleView mTitleView;
	
	private ClearEditText mNickNameInput;
	
	private boolean mNewUser;
	private String mOldName;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        init();
	}
     
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
     
	private void init() {
		Map<String, Object> pageInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_CHANGE_NICKNAME);
		if(pageInfo != null) {
			// When page info is present, it must hold a non-null Boolean under "new_user", because
			// this cast unboxes it into the primitive field.
			mNewUser = (Boolean)pageInfo.get("new_user");
			mOldName = (String)pageInfo.get("old_name");
		} else {
			mNewUser = false;
			mOldName = "";
		}
		
        mTitleView = (TitleView)findViewById(R.id.activity_change_nickname_title);
        mTitleView.setTitle(getString(R.string.text_change_nickname_title));
        mTitleView.setCallback(this);
        
        if(mNewUser) {
        	mTitleView.setTitleType(9);
        } else {
        	mTitleView.setTitleType(3);
        }
        
        mTitleView.setCallback(this);
        
        mNickNameInput = (ClearEditText)this.findViewById(R.id.activity_change_nickname_edit_name);
        // old_name may be missing from a present page info; the field then keeps its layout
        // default text.
        if(mOldName != null) {
        	mNickNameInput.setText(mOldName);
        }
	}
	
	@Override
	public void clickLeftImage() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_CHANGE_NICKNAME);
	}

	@Override
	public void clickLeftText() {
	}
	
	@Override
	public void clickRightImage() {
	}
	
	@Override
	public void clickSetButton() {
	}
	
	@Override
	public void clickRightText() {
		String newName = mNickNameInput.getText().toString();
		// Only a truly empty field is rejected; a name made of spaces, such as " ", is sent
		// unchanged.
		if(newName.equalsIgnoreCase("")) {
			StaticFunction.getMessageHelper().showToast(getString(R.string.text_error_nickname_not_empty));
		} else {
			BusinessManager.getInstance().userModule().changeNickName(newName, 
				new ModuleCallback.UserInfoCallback(){
					@Override
					public void onSuccess(UserInfo userInfo){
						// A new user goes back to the home page, closing this page and any in
						// between. An existing user only closes this page.
						if(mNewUser) {
							StaticFunction.getPageHelper().backToPage(Define.KEY_PAGEID.PAGE_HOME);
						} else {
							StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_CHANGE_NICKNAME);
						}
					}
				},
				new ModuleCallback.ErrorCallback(){
					// On error the page stays open with the entered name. A server error code has
					// already been shown by the data layer; a failed connection (0) is shown here.
					@Override
					public void onError(int status){
						if (status == 0) {
							StaticFunction.getMessageHelper().showToast(getString(R.string.text_net_error_general));
						}
					}
				});
		}
	}
}
