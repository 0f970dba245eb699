// Stand-in for easemob's EMChatManager (a chat server's SDK, not served here): holds the chat options in memory.
package com.easemob.chat;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private EMChatOptions options = new EMChatOptions();

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}
}
