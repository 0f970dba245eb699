// Stand-in for the Baidu map SDK's TextOptions (not served here): a text label to add; nothing draws it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	/**
	 * Every setter here drops its argument.
	 */
	public TextOptions bgColor(int color) {
		return this;
	}

	public TextOptions fontSize(int size) {
		return this;
	}

	public TextOptions fontColor(int color) {
		return this;
	}

	public TextOptions text(String text) {
		return this;
	}

	public TextOptions position(LatLng position) {
		return this;
	}
}
