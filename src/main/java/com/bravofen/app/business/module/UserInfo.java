/*
 * Serializable holder for a user's nickname, avatar and two boolean flags, printed as the
 * nickname.
 */
package com.bravofen.app.business.module;

import java.io.Serializable;

public class UserInfo implements Serializable {
	public String nickname;
	
	public String avatar;
	
	public boolean is_booked_channel;
	
	public boolean is_collected_news;
	
	@Override
	public String toString() {
		return nickname;
	}
}
