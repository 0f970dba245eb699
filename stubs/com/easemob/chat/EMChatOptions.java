// Stand-in for easemob's EMChatOptions (a chat server's SDK, not served here): in-memory chat options.
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable = true;

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}
}
