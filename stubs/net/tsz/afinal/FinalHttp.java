// Stand-in for afinal's FinalHttp (net.tsz.afinal, not served here): posts a form with HttpURLConnection
// on a background thread and calls back on the main thread. Cookies go through the configured store.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import android.os.Handler;
import android.os.Looper;

public class FinalHttp {
	private CookieStore cookieStore;
	private int timeout = 30000;

	public void configCookieStore(CookieStore store) {
		cookieStore = store;
	}

	public void configTimeout(int ms) {
		timeout = ms;
	}

	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		new Thread("FinalHttp") {
			public void run() {
				Handler main = new Handler(Looper.getMainLooper());
				try {
					final int code;
					final String body;
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					try {
						code = send(c, params);
						InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
						body = in == null ? "" : read(in);
					} finally {
						c.disconnect();
					}
					main.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							if (code / 100 == 2)
								callBack.onSuccess((T) body);
							else
								callBack.onFailure(new IOException("HTTP " + code), code, body);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.toString());
						}
					});
				}
			}
		}.start();
	}

	private int send(HttpURLConnection c, AjaxParams params) throws IOException {
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookieStore != null) {
			StringBuilder sb = new StringBuilder();
			cookieStore.clearExpired(new Date());
			// Every cookie left in the store is sent, whatever host or path it was set for,
			// whereas HttpClient sends only those whose domain and path match the request.
			for (Cookie k : cookieStore.getCookies())
				sb.append(sb.length() > 0 ? "; " : "").append(k.getName()).append('=').append(k.getValue());
			if (sb.length() > 0)
				c.setRequestProperty("Cookie", sb.toString());
		}
		byte[] data;
		if (params.streams.isEmpty()) {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			data = params.toString().getBytes("UTF-8");
		} else {
			String b = "----FinalHttp" + System.nanoTime();
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Map.Entry<String, String> e : params.strings.entrySet())
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ e.getValue() + "\r\n").getBytes("UTF-8"));
			for (Map.Entry<String, InputStream> e : params.streams.entrySet()) {
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ e.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				copy(e.getValue(), out);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
			data = out.toByteArray();
		}
		c.setFixedLengthStreamingMode(data.length);
		OutputStream os = c.getOutputStream();
		os.write(data);
		os.close();
		int code = c.getResponseCode();
		if (cookieStore != null)
			for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet())
				if ("Set-Cookie".equalsIgnoreCase(e.getKey()))
					for (String h : e.getValue())
						for (HttpCookie k : HttpCookie.parse(h)) {
							BasicClientCookie bc = new BasicClientCookie(k.getName(), k.getValue());
							// Any Domain attribute in the header is dropped and the request's host
							// is stored instead, unlike HttpClient, which keeps the domain the
							// cookie names.
							bc.setDomain(c.getURL().getHost());
							bc.setPath(k.getPath() != null ? k.getPath() : "/");
							if (k.getMaxAge() >= 0)
								bc.setExpiryDate(new Date(System.currentTimeMillis() + k.getMaxAge() * 1000));
							cookieStore.addCookie(bc);
						}
		return code;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}
}
