// Stand-in for the Baidu map SDK's BaiduMap (not served here): keeps the map status, map type, the
// overlays added and the marker-click listener. getOverlays() and getOnMarkerClickListener() are not
// called by the app; they let tests read the overlays and click a marker.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus mapStatus;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Only MarkerOptions give a typed overlay here; the SDK returns a Polyline or Text for
		// those options, so casting the result to them fails with this stub.
		Overlay o = options instanceof MarkerOptions ? new Marker((MarkerOptions) options) : new Overlay();
		overlays.add(o);
		return o;
	}

	public void clear() {
		overlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}
}
