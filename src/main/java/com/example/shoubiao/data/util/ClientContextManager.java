/*
 * A lazily created, app-wide singleton holding one ClientContext: a plain key-to-object map that
 * screens use to pass values such as IMEI and phone to one another.
 */
package com.example.shoubiao.data.util;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * One manager for the whole app; its client context holds the business data the screens share.
 */
public class ClientContextManager {
	private static ClientContextManager manager;
	private ClientContext context = new ClientContext();

	/**
	 * The Context argument is not used; this overload only forwards to the no-argument one.
	 */
	public static synchronized ClientContextManager getManager(Context context) {
		return getManager();
	}

	public static synchronized ClientContextManager getManager() {
		if (manager == null) {
			manager = new ClientContextManager();
		}
		return manager;
	}

	public ClientContext getContext() {
		return context;
	}

	public static class ClientContext {
		/**
		 * Values are stored as Object, so readers must cast them; a key that was never added reads
		 * back as null.
		 */
		private Map<String, Object> businessData = new HashMap<String, Object>();

		public void addBusinessData(String key, Object value) {
			businessData.put(key, value);
		}

		public Object getBusinessData(String key) {
			return businessData.get(key);
		}
	}
}
