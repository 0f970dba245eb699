// Stand-in for the Baidu map SDK's GeoCodeResult (not served here): never produced here.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
