// Stand-in for the Baidu map SDK's MapView (a map renderer, not served here): an empty view from the
// layout that holds one BaiduMap; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Ignored here; in the SDK these show or hide the controls drawn over the map.
	 */
	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	/** The SDK frees the map's native resources here; this stand-in holds none. */
	public void onDestroy() {
	}
}
