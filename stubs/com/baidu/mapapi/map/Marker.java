// Stand-in for the Baidu map SDK's Marker (not served here): a marker's position and icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private BitmapDescriptor icon;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
