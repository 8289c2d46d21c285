/*
 * Collects a typed reason to correct one bulletin and sends it with the bulletin id through the
 * bulletin module. The id comes from the page data under "bulletin", or is an empty string when
 * there is no page data. The activity is its own title callback: the right text submits and the
 * left image closes the page.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.Map;

public class CorrectBulletinActivity extends BaseActivity implements TitleView.TitleViewInterface{
	private TitleView mTitleView;
	private EditText mReasonInput;
	/**
	 * The id from the page data, or "" when the page was opened without data.
	 */
	private String mBulletinID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_correct_bulletin);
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
		Map<String, Object> value = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_CORRECT_BULLETIN);
		if (value != null) {
			mBulletinID = (String) value.get("bulletin");
		}
		else {
			mBulletinID = "";
		}
		
		mTitleView = (TitleView) findViewById(R.id.activity_correct_bulletin_view_title);
		mTitleView.setTitle(getString(R.string.text_correct_bulletin_title));
		// Sets the title type; clickRightText below acts as the send action.
		mTitleView.setTitleType(3);
		// This activity receives the title clicks itself, through the TitleViewInterface methods
		// below.
		mTitleView.setCallback(this);

		mReasonInput = (EditText) findViewById(R.id.activity_correct_bulletin_reason);
	}

	@Override
	public void clickLeftImage() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_CORRECT_BULLETIN);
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
		String reason = mReasonInput.getText().toString();
		// The check only rejects an empty field: a reason of only spaces, such as "  ", is not
		// empty and is sent as is.
		if (reason.equalsIgnoreCase("")) {
			StaticFunction.getMessageHelper().showToast(getString(R.string.text_error_content_not_empty));
		}
		else {
			// The page closes only after success. On an error the page stays open with the typed
			// reason kept; server errors are shown by the data layer, a request with no reply here.
			BusinessManager.getInstance().bulletinModule().correctBulletin(mBulletinID, reason, new ModuleCallback.VoidCallback(){

				@Override
				public void onSuccess() {
					StaticFunction.getMessageHelper().showToast(getString(R.string.text_correct_bulletin_send_succeed));
					StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_CORRECT_BULLETIN);
				}
				
			}, new ModuleCallback.ErrorCallback(){
				@Override
				public void onError(int errorCode) {
					// For example, errorCode 0 shows the general network toast, while a nonzero
					// code such as 3 shows nothing from this page.
					if (errorCode == 0) {
						StaticFunction.getMessageHelper().showToast(getString(R.string.text_net_error_general));
					}
				}});
		}
		
	}
}
