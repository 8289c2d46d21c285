/*
 * Registers a legacy user from four text fields: name, phone, captcha and password. The register
 * action is the title bar's right text, and it is enabled only while all four fields hold text.
 * The send-captcha button sends an SMS captcha on its first successful use and after that asks for
 * confirmation and sends a voice captcha, with a 30-second countdown after each successful send.
 * Every text change calls syncButton, which recomputes both buttons' enabled states, while
 * mWaitingToSend keeps the captcha button disabled until the countdown finishes.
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

public class RegistLegacyUserActivity extends BaseActivity implements
		View.OnClickListener, TitleView.TitleViewInterface {

	private TitleView mTitleView;
	private TextView mRegisterBtn;
	private ClearEditText mRegNameInput;
	private ClearEditText mUserNameInput;
	private ClearEditText mCaptchaInput;
	private ClearEditText mPasswordInput;
	private Button mSendCaptchaBtn;

	/**
	 * Created in init, started after each successful captcha send and cancelled in onDestroy.
	 */
	private TimeCount mTimer;
	/**
	 * Becomes true after the first successful SMS send and is never reset, so every later tap
	 * takes the voice-captcha path.
	 */
	private boolean mSendVoidCaptcha;
	/**
	 * True from a successful send until the countdown finishes; while it is set, syncButton does
	 * not re-enable the captcha button.
	 */
	private boolean mWaitingToSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_legacy_user);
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

		mTitleView = (TitleView) findViewById(R.id.activity_register_legacy_user_view_title);

		mTitleView.setTitle(getString(R.string.text_regist_legacy_title));
		mTitleView.setTitleType(6);
		mTitleView.setCallback(this);

		// The register action is the title bar's own right text view, so its taps arrive through
		// clickRightText and its enabled state is managed by syncButton.
		mRegisterBtn = (TextView) mTitleView.findViewById(R.id.view_title_other_text_right);
		
		mRegNameInput = (ClearEditText) findViewById(R.id.activity_register_legacy_user_edit_name);
		mUserNameInput = (ClearEditText) findViewById(R.id.activity_register_legacy_user_edit_phone);
		mCaptchaInput = (ClearEditText) findViewById(R.id.activity_register_legacy_user_edit_authen);
		mPasswordInput = (ClearEditText) findViewById(R.id.activity_register_legacy_user_edit_password);
		mSendCaptchaBtn = (Button) findViewById(R.id.activity_register_legacy_user_text_getauthen);
		mSendCaptchaBtn.setOnClickListener(this);

		// 30000 ms in total with a 1000 ms tick, so the button counts down about 30 seconds before
		// it can be used again.
		mTimer = new TimeCount(30000, 1000);

		mSendVoidCaptcha = false;
		mWaitingToSend = false;

		// Each of the four watchers just calls syncButton on every change, so the button states
		// always follow the current text.
		mRegNameInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				syncButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{				
			}
		});
		
		mUserNameInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				syncButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{				
			}
		});

		mCaptchaInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				syncButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		mPasswordInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				syncButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// Both buttons start disabled; the first text change lets syncButton enable them.
		mRegisterBtn.setEnabled(false);
		mSendCaptchaBtn.setEnabled(false);
	}

	// =================================================================================
	@Override
	public void onClick(View v) {
		// The captcha button is the only view registered with this listener.
		if (v == mSendCaptchaBtn) {
			// 获取验证码
			if (mUserNameInput.getText().toString().equalsIgnoreCase("")) {
				StaticFunction
						.getMessageHelper()
						.showToast(
								getString(R.string.text_error_phone_not_empty));
				return;
			}

			if (!mSendVoidCaptcha) { // 处理短信验证码
				// The error callback is null, so a failed send changes no state here and the next
				// tap takes the SMS path again.
				BusinessManager
						.getInstance()
						.utilModule()
						.sendCaptcha(
								mUserNameInput.getText().toString(),
								1,
								new ModuleCallback.VoidCallback() {
									@Override
									public void onSuccess() {
										// The voice path is chosen only after this success, and
										// the button is disabled before the next tap can send
										// again.
										mSendVoidCaptcha = true;
										mTimer.start();
										mWaitingToSend = true;
										mSendCaptchaBtn.setEnabled(false);
									}

								}, null);
			} else { // 处理语音验证码
				// The voice request is sent only from the popup's confirm listener, and its
				// success starts the countdown without changing mSendVoidCaptcha.
				StaticFunction
						.getMessageHelper()
						.showPopup(
								this,
								getString(R.string.text_dialog_tishi),
								getString(R.string.text_send_void_captcha_content),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										BusinessManager
												.getInstance()
												.utilModule()
												.sendVoiceCaptcha(
														mUserNameInput
																.getText()
																.toString(),
														1,
														new ModuleCallback.VoidCallback() {
															@Override
															public void onSuccess() {
																mTimer.start();
																mWaitingToSend = true;
																mSendCaptchaBtn
																		.setEnabled(false);
															}
														}, null);
									}
								});
			}
		}
	}

	@Override
	public void clickLeftImage() {
		StaticFunction.getPageHelper().finishPage(
				Define.KEY_PAGEID.PAGE_REGIST_LEGACY);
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
		// Fields are checked in the order name, phone, captcha, password; only the first empty one
		// gets a toast, and nothing is sent.
		if (mRegNameInput.getText().toString().equalsIgnoreCase("")) {
			StaticFunction
					.getMessageHelper()
					.showToast(getString(R.string.text_error_name_not_empty));
			return;
		}
		
		if (mUserNameInput.getText().toString().equalsIgnoreCase("")) {
			StaticFunction
					.getMessageHelper()
					.showToast(getString(R.string.text_error_phone_not_empty));
			return;
		}
		if (mCaptchaInput.getText().toString().equalsIgnoreCase("")) {
			StaticFunction
					.getMessageHelper()
					.showToast(getString(R.string.text_error_captcha_not_empty));
			return;
		}
		if (mPasswordInput.getText().toString().equalsIgnoreCase("")) {
			StaticFunction
					.getMessageHelper()
					.showToast(getString(R.string.text_error_password_not_empty));
			return;
		}
		String regName = mRegNameInput.getText().toString();
		String userName = mUserNameInput.getText().toString();
		String password = mPasswordInput.getText().toString();
		String captcha = mCaptchaInput.getText().toString();

		// The processing dialog shown here is dismissed in both the success and the error
		// callback.
		StaticFunction.getMessageHelper().showProcessing(
				this,
				getString(R.string.text_process_register));
		BusinessManager.getInstance().userModule()
				.register(regName, userName, password, captcha, new ModuleCallback.VoidCallback() {
					@Override
					public void onSuccess() {

						StaticFunction.getMessageHelper().dismissProcessing();
						// On success the page stack returns to the home page rather than only
						// finishing this page.
						StaticFunction.getPageHelper().backToPage(Define.KEY_PAGEID.PAGE_HOME);
						}
				},new ModuleCallback.ErrorCallback()
				{
					@Override
					public void onError(int errorCode)
					{
						// Only the dialog is dismissed here; no message is shown from this
						// callback.
						StaticFunction.getMessageHelper().dismissProcessing();
					}
				});
				
		
	}

    /**
     * Recomputes both buttons from the current text: captcha needs a non-empty phone and no
     * running countdown, register needs all four fields non-empty. The isEnabled checks skip
     * redundant setEnabled calls.
     */
    private void syncButton()
    {
        String regName = mRegNameInput.getText().toString();
        String userName = mUserNameInput.getText().toString();
        String password = mPasswordInput.getText().toString();
        String captcha = mCaptchaInput.getText().toString();

        if (userName.length() > 0)
        {
            // For example, typing a phone number during the countdown leaves the button disabled;
            // onFinish clears mWaitingToSend and calls syncButton, which then enables it.
            if (mSendCaptchaBtn.isEnabled() == false && mWaitingToSend == false)
            {
                mSendCaptchaBtn.setEnabled(true);
            }
        }
        else
        {
            // Clearing the phone field disables the captcha button even while a countdown is
            // running.
            if (mSendCaptchaBtn.isEnabled() == true)
            {
                mSendCaptchaBtn.setEnabled(false);
            }
        }

        if (regName.length() > 0 && userName.length() > 0 && password.length() > 0 
        		&& captcha.length() > 0)
        {
            if (mRegisterBtn.isEnabled() == false)
            {
                mRegisterBtn.setEnabled(true);
            }
        }
        else
        {
            if (mRegisterBtn.isEnabled() == true)
            {
                mRegisterBtn.setEnabled(false);
            }
        }
    }

	/**
	 * An inner class, so its callbacks update this activity's captcha button directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The flag is cleared before syncButton so that syncButton can re-enable the button
			// when the phone field has text.
			mWaitingToSend = false;
			mSendCaptchaBtn.setText(getString(R.string.text_send_captcha));
			syncButton();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, so 29400 ms left shows 29, formatted into the
			// wait text.
			mSendCaptchaBtn.setText(String.format(
					getString(R.string.text_wait_to_send),
					millisUntilFinished / 1000));
			;
		}
	}
}
