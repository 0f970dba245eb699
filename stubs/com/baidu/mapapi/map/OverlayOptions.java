// Stand-in for the Baidu map SDK's OverlayOptions (not served here): what BaiduMap.addOverlay adds.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
