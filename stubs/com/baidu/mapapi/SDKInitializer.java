// Stand-in for the Baidu map SDK's SDKInitializer (not served here): nothing to start; the broadcast
// actions the map screens listen for, which nothing sends here.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Empty here; the SDK's initialize must run before any MapView is created.
 */
public class SDKInitializer {
	public static final String SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

	public static void initialize(Context context) {
	}
}
