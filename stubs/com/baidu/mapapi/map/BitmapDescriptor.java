// Stand-in for the Baidu map SDK's BitmapDescriptor (not served here): a marker icon, by drawable id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
