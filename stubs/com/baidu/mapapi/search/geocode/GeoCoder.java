// Stand-in for the Baidu map SDK's GeoCoder (a geocoding server, not served here): answers a reverse
// geocode later on the main thread with an address made from the coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Never fails here: the result always has an address, while the SDK's result can carry an
	 * error instead.
	 */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng p = option.location;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult("纬度 " + p.latitude + ", 经度 " + p.longitude));
			}
		});
	}
}
