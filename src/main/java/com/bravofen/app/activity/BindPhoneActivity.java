/*
 * Binds a phone number during a third-party sign-in, using the platform name taken from this
 * page's page info. Each edit in either field runs syncButton, which enables the send-captcha
 * button and the title's bind text from the field contents and the mWaitingToSend flag. The first
 * send goes through sendCaptcha. Once that succeeds, every later tap shows a popup whose listener
 * calls sendVoiceCaptcha. Each successful send starts the 30-second TimeCount, which keeps the
 * send button disabled until onFinish clears mWaitingToSend. Submitting calls the user module's
 * registration with the social module's openID, nickname and avatar, and on success returns to the
 * home page.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.ClearEditText;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.Map;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, TitleView.TitleViewInterface {
	
	private TitleView mTitleView;
	private TextView mBindBtn;
	
	private ClearEditText mUserNameInput;
	private ClearEditText mCaptchaInput;
	private Button mSendCaptchaBtn;
	
	/**
	 * Read from the "platform" entry of the page info; it stays null when there is no page info
	 * and is passed unchanged to the registration call.
	 */
	private String mPlatform;
	/**
	 * Becomes true only after the first sendCaptcha succeeds and is never reset here, so from then
	 * on every send tap goes through the popup path.
	 */
	private boolean mSendVoidCaptcha;
	/**
	 * True from a successful send until TimeCount.onFinish; while it is set, syncButton will not
	 * re-enable the send button, even if the phone field changes.
	 */
	private boolean mWaitingToSend;
    private TimeCount mTimer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running would keep updating this page's views after it closes.
		mTimer.cancel();
	}
     
	private void init() {
		Map<String, Object> pageInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_BIND_PHONE);
		
		if(pageInfo != null) {
			mPlatform = (String)pageInfo.get("platform");
		}
		
        mTitleView = (TitleView)findViewById(R.id.activity_bind_phone_view_title);
        mTitleView.setTitle(getString(R.string.text_bind_phone_title));
        mTitleView.setTitleType(9);
        mTitleView.setCallback(this);
        
        // The bind control is the title view's right text, so its taps arrive through
        // clickRightText rather than through onClick.
        mBindBtn = (TextView)mTitleView.findViewById(R.id.view_title_other_text_right);
        
        mUserNameInput = (ClearEditText)this.findViewById(R.id.activity_bind_phone_edit_phone);
        mCaptchaInput = (ClearEditText)this.findViewById(R.id.activity_bind_phone_edit_authen);
        mSendCaptchaBtn = (Button)this.findViewById(R.id.activity_bind_phone_text_getauthen);
        mSendCaptchaBtn.setOnClickListener(this);
        
        // The countdown runs for 30000 ms and ticks every 1000 ms. This one instance is started
        // again after each successful send.
        mTimer = new TimeCount(30000, 1000);
        
        mSendVoidCaptcha = false;
        mWaitingToSend = false;
        
        mUserNameInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				syncButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
        });
        
        mCaptchaInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				syncButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}        	
        });
        
        // Both controls start disabled, and the first non-empty edit lets syncButton enable them.
        mSendCaptchaBtn.setEnabled(false);
        mBindBtn.setEnabled(false);
	}
	
	@Override
	public void clickLeftImage() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_BIND_PHONE);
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
		// The bind text is only enabled when both fields are non-empty, but this method re-checks
		// each field and shows a specific toast for the first empty one.
		if(mUserNameInput.getText().toString().equalsIgnoreCase("")) {
			StaticFunction.getMessageHelper().showToast(getString(R.string.text_error_phone_not_empty));
		} else if(mCaptchaInput.getText().toString().equalsIgnoreCase("")) {
			StaticFunction.getMessageHelper().showToast(getString(R.string.text_error_captcha_not_empty));
		} else {
			String phone = mUserNameInput.getText().toString();
			String captcha = mCaptchaInput.getText().toString();
			String openId = BusinessManager.getInstance().socialModule().openID();
			String nickName = BusinessManager.getInstance().socialModule().nickName();
			String avatarUrl = BusinessManager.getInstance().socialModule().avatarUrl();
			
			// On success the user is sent back to the home page, which closes this page along with
			// any in between.
			BusinessManager.getInstance().userModule().registerToThirdPartyPlatform(openId, mPlatform, phone, captcha, nickName, avatarUrl, 
					new ModuleCallback.VoidCallback(){
						@Override
						public void onSuccess(){
							StaticFunction.getPageHelper().backToPage(Define.KEY_PAGEID.PAGE_HOME);
						}
					},
					new ModuleCallback.ErrorCallback(){
						@Override
						public void onError(int status){
						}
					});
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mSendCaptchaBtn) {
			if(mUserNameInput.getText().toString().equalsIgnoreCase("")) {
				StaticFunction.getMessageHelper().showToast(getString(R.string.text_error_phone_not_empty));
			} else {
				// The first request uses sendCaptcha. After it succeeds, taps ask for confirmation
				// in a popup before calling sendVoiceCaptcha.
				if(mSendVoidCaptcha == false) {
					BusinessManager.getInstance().utilModule().sendCaptcha(mUserNameInput.getText().toString(), 0, 
						new ModuleCallback.VoidCallback(){
							@Override
							public void onSuccess(){
								mSendVoidCaptcha = true;
								// mWaitingToSend must be set along with disabling the button;
								// otherwise the next text edit would let syncButton enable the
								// button again during the countdown.
								mTimer.start();
								mWaitingToSend = true;
								mSendCaptchaBtn.setEnabled(false);
							}
						},
						null);					
				} else {
					// Nothing is sent until the popup's listener runs. mSendVoidCaptcha is not
					// changed on this path, so later taps keep showing the popup.
					StaticFunction.getMessageHelper().showPopup(this, getString(R.string.text_dialog_tishi), getString(R.string.text_send_void_captcha_content), new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							BusinessManager.getInstance().utilModule().sendVoiceCaptcha(mUserNameInput.getText().toString(), 0, 
								new ModuleCallback.VoidCallback(){
									@Override
									public void onSuccess(){
										mTimer.start();
										mWaitingToSend = true;
										mSendCaptchaBtn.setEnabled(false);
									}
								},
								null);	
						}
					});					
				}
			}
		}
	}
	
	/**
	 * Sets the send button to enabled when the phone field is non-empty and no countdown is
	 * running, and the bind text when both fields are non-empty. For example, with phone "138" and
	 * an empty captcha during a countdown, both stay disabled. The isEnabled checks only skip
	 * redundant setEnabled calls.
	 */
	private void syncButton() {
		String name = mUserNameInput.getText().toString();
	    String captcha = mCaptchaInput.getText().toString();
	    
	    if(name.length() > 0) {
	    	if(mSendCaptchaBtn.isEnabled() == false && mWaitingToSend == false) {
	    		mSendCaptchaBtn.setEnabled(true);
	    	}
	    } else {
	    	if(mSendCaptchaBtn.isEnabled() == true) {
	    		mSendCaptchaBtn.setEnabled(false);
	    	}
	    }
	    
	    if(name.length() > 0 && captcha.length() > 0) {
	    	if(mBindBtn.isEnabled() == false) {
	    		mBindBtn.setEnabled(true);
	    	}
	    } else {
	    	if(mBindBtn.isEnabled() == true) {
	    		mBindBtn.setEnabled(false);
	    	}
	    }
	}
	
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
        	super(millisInFuture, countDownInterval);
        }
              
        @Override
        public void onFinish() {
        	// The flag is cleared before syncButton runs, so the send button comes back only if
        	// the phone field is still non-empty.
        	mWaitingToSend = false;
            mSendCaptchaBtn.setText(getString(R.string.text_send_captcha));
            syncButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	// Remaining seconds use integer division, so 29400 ms shows as 29 and the final tick
        	// under 1000 ms shows as 0.
        	mSendCaptchaBtn.setText(String.format(getString(R.string.text_wait_to_send), millisUntilFinished / 1000));
        }
	}
}
