// Stand-in for afinal's AjaxParams (net.tsz.afinal, not served here): the form fields of a post.
// A null value leaves its field out; an InputStream value makes the post multipart. The two maps are
// public only because FinalHttp, in another package, writes them into the request.
package net.tsz.afinal.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	public final Map<String, String> strings = new LinkedHashMap<String, String>();
	public final Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();

	public void put(String key, String value) {
		if (value != null)
			strings.put(key, value);
	}

	public void put(String key, InputStream value) {
		if (value != null)
			streams.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : strings.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
