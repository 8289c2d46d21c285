/*
 * Builds a settings screen with two tappable entries, an account row and a service-agreement text,
 * and routes taps on them to other pages through the shared page helper. init registers the
 * fragment itself as the click listener for both, and onClick tells them apart by view identity.
 */
package com.bravofen.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private View mRootView;
	private RelativeLayout mAccountView;
	private TextView mAgreementView;
	private RelativeLayout mClearData;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.view_setting_fragment, null);
		init();
		return mRootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void init() {
		mAccountView = (RelativeLayout) mRootView.findViewById(R.id.view_setting_fragment_layout_account);
		mAccountView.setOnClickListener(this);

		mAgreementView = (TextView) mRootView.findViewById(R.id.view_setting_fragment_text_service);
		mAgreementView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference to those found in init, so any other clicked view does
		// nothing.
		if (v == mAccountView) {
			// The account page is opened with no parameter map.
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_ACCOUNT, null);
		} else if (v == mAgreementView) {
			// The web view page receives its address under the key url, taken from
			// Define.AGREEMENT_URL.
			Map<String, Object> value = new HashMap<>();
			value.put("url", Define.AGREEMENT_URL);
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEBVIEW, value);
		}
	}
}
