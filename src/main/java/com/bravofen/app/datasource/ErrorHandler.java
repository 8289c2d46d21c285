/*
 * Turns numeric server error codes into localized messages, and marks a few codes as ones to
 * ignore. getErrorMessage matches the code in one switch. Several codes often share a branch, or
 * reach the same string from separate branches, and every unmatched code gets the general network
 * error text. isIngored is a separate check. Its two codes are not in the switch, so
 * getErrorMessage gives them the general text.
 */
package com.bravofen.app.datasource;

import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.ui.R;

public class ErrorHandler {
	
	/**
	 * Every path reads one string resource through GeneralHelper. The default branch covers any
	 * other int, including 0 and negative values.
	 */
	public String getErrorMessage(int error_id) {
		String error_message;

		switch(error_id) {
		// Stacked cases fall through to one branch. For example, 10010114 runs the same line as
		// 10010111 and yields the phone-empty text.
		case 10010111:
		case 10010114:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010112:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_too_long);
			break;

		case 10010121:
		case 10010124:
			error_message = GeneralHelper.getString(R.string.text_net_error_captcha_empty);
			break;
		case 10010122:
			error_message = GeneralHelper.getString(R.string.text_net_error_captcha_too_long);
			break;
		case 10010100:
			error_message = GeneralHelper.getString(R.string.text_net_error_captcha_incorrect);
			break;
		case 10010101:
			error_message = GeneralHelper.getString(R.string.text_net_error_captcha_expire);
			break;
		// The phone-empty, phone-too-long and phone-already-exist strings recur in many groups
		// below. Editing one of those string resources changes the message for every code that
		// uses it.
		case 10010211:
		case 10010215:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010213:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_too_long);
			break;
		case 10010222:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_already_exist);
			break;
		case 10010221:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010224:
			error_message = GeneralHelper.getString(R.string.text_net_error_password_empty);
			break;

		case 10010311:
		case 10010315:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010313:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_too_long);
			break;

		case 10010411:
		case 10010415:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010413:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_too_long);
			break;
		case 10010417:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_already_exist);
			break;

		case 10010511:
		case 10010514:
			error_message = GeneralHelper.getString(R.string.text_net_error_nickname_empty);
			break;
		case 10010512:	
			error_message = GeneralHelper.getString(R.string.text_net_error_nickname_too_long);
			break;
		// 10010521, 10010522 and 10010527 sit in separate branches but all return the avatar-empty
		// text, so they act as if merged.
		case 10010521:
			error_message = GeneralHelper.getString(R.string.text_net_error_avatar_empty);
			break;
		case 10010522:
			error_message = GeneralHelper.getString(R.string.text_net_error_avatar_empty);
			break;
		case 10010525:
			error_message = GeneralHelper.getString(R.string.text_net_error_avatar_too_long);
			break;
		case 10010527:
			error_message = GeneralHelper.getString(R.string.text_net_error_avatar_empty);
			break;

		case 10010600:
			error_message = GeneralHelper.getString(R.string.text_net_error_password_incorrect);
			break;
		// 10010611 and 10010612 also both map to the phone-empty text, from separate branches.
		case 10010611:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010612:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010621:
		case 10010624:
			error_message = GeneralHelper.getString(R.string.text_net_error_password_empty);
			break;
		case 10010622:
			error_message = GeneralHelper.getString(R.string.text_net_error_password_too_long);
			break;
		
		case 10010711:
		case 10010715:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010713:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_too_long);
			break;
		case 10010717:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_already_exist);
			break;
		case 10010731:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
			
		case 10010733:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_already_exist);
			break;

		case 10010735:
			error_message = GeneralHelper.getString(R.string.text_net_error_password_empty);
			break;
			
		// Case order does not matter in a switch, so 10010915, listed before 10010911, still joins
		// the same branch.
		case 10010915:
		case 10010911:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_empty);
			break;
		case 10010913:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_too_long);
			break;
		case 10010917:
			error_message = GeneralHelper.getString(R.string.text_net_error_phone_already_exist);
			break;
			
		case 10010941:
		case 10010944:
			error_message = GeneralHelper.getString(R.string.text_net_error_nickname_empty);
			break;
		case 10010942:
			error_message = GeneralHelper.getString(R.string.text_net_error_nickname_too_long);
			break;
		
		case 10010951:
		case 10010955:
			error_message = GeneralHelper.getString(R.string.text_net_error_avatar_empty);
			break;
		case 10010953:
			error_message = GeneralHelper.getString(R.string.text_net_error_avatar_too_long);
			break;

		case 10010900:
			error_message = GeneralHelper.getString(R.string.text_net_error_account_already_exist);
			break;
		case 10020100:
			error_message = GeneralHelper.getString(R.string.text_net_error_subscribe_to_max);
			break;
			
		// Any code not listed above lands here, such as 10010800 and 10010601 from isIngored.
		default:
			error_message = GeneralHelper.getString(R.string.text_net_error_general);
			break;
		}

		return error_message;
	}

	/**
	 * Returns true for exactly two codes. Every other code returns false, including all the codes
	 * getErrorMessage maps.
	 */
	public boolean isIngored(int error_id) {
		if (error_id == 10010800 || error_id == 10010601) {
			return true;
		}
		
		return false;
	}
}
