/*
 * Gives every app test one WatchServer and a set of helpers that drive activities under
 * Robolectric and wait for the app's background HTTP answers. The server starts lazily on the
 * first test and is reset before each one. The app reaches it through Model.HTTPURL, and reply()
 * can point that at a loopback front server instead, which answers chosen paths itself and
 * forwards the rest with their Content-Type, Cookie and Set-Cookie headers. Requests run on
 * FinalHttp threads while their answers are handled on the main looper, so settle and waitFor keep
 * idling the looper and checking until nothing is pending, giving up after ten seconds. launch
 * records each HomeActivity so that endRequests can cancel its Timer before the next test.
 */
package com.example.shoubiao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SessionInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import watchserver.WatchServer;

/**
 * Runs the app under Robolectric against the watch-server stand-in, started once on a free
 * loopback port; Model.HTTPURL reads its address from the shoubiao.httpurl property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so one server serves every test in the JVM; it is created only while it is still
	 * null.
	 */
	protected static WatchServer server;
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	@Before
	public void resetServer() {
		if (server == null) {
			// Port 0 lets the system choose a free port; url() then carries the chosen address.
			server = WatchServer.start(0, "stubs/watchserver/watch.json");
			System.setProperty("shoubiao.httpurl", server.url());
		}
		// Runs before every test, not only the first, so each test starts from the server's seeded
		// state.
		server.reset();
		SessionInfo.releaseCookieStore();
		// Put back every time, because a reply() in an earlier test left the app pointed at the
		// front server; the replies map is cleared for the same reason.
		Model.HTTPURL = server.url();
		replies.clear();
	}

	/** Answers that stand in for the server's on some paths: path to {status, body}; the rest go on to it. */
	private static final Map<String, Object[]> replies = new HashMap<>();
	/**
	 * Created at most once per JVM and never stopped; between tests only the replies map changes.
	 */
	private static HttpServer front;

	/**
	 * Until the test ends, the app's requests to this path (a Model path) get this HTTP status and body,
	 * as a failing or odd server answers; every other path still reaches the stand-in. A status of 0 drops
	 * the connection unanswered, as when the network is lost.
	 */
	protected static void reply(String op, int status, String body) throws Exception {
		if (front == null) {
			front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			front.createContext("/", x -> {
				// Strips the front's path prefix so the key matches a Model path, e.g.
				// "/integration/track/findHistory.htm" becomes "track/findHistory.htm".
				String op1 = x.getRequestURI().getPath().replaceFirst("^/integration/", "");
				Object[] r = replies.get(op1);
				// The body is read before the branch so a forwarded request can pass it on
				// unchanged.
				byte[] in = x.getRequestBody().readAllBytes(), out;
				int code;
				if (r == null) {
					HttpURLConnection c = (HttpURLConnection) new URL(server.url() + op1).openConnection();
					// Writing the body makes HttpURLConnection send a POST whatever the app used.
					c.setDoOutput(true);
					for (String h : new String[] { "Content-Type", "Cookie" })
						if (x.getRequestHeaders().getFirst(h) != null)
							c.setRequestProperty(h, x.getRequestHeaders().getFirst(h));
					c.getOutputStream().write(in);
					code = c.getResponseCode();
					// For statuses of 400 and up the body is only in the error stream;
					// getInputStream would throw.
					out = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
					// Copying Set-Cookie back lets the app's session cookie be set even though the
					// request went through the front.
					if (c.getHeaderFields().get("Set-Cookie") != null)
						x.getResponseHeaders().put("Set-Cookie", c.getHeaderFields().get("Set-Cookie"));
				} else if ((int) r[0] == 0) {
					// Closing without sending headers drops the exchange, so the app sees an I/O
					// failure instead of an HTTP status.
					x.close();
					return;
				} else {
					code = (int) r[0];
					out = ((String) r[1]).getBytes(StandardCharsets.UTF_8);
				}
				// An empty body has length 0, which HttpServer sends as a chunked reply that ends
				// when the exchange closes.
				x.sendResponseHeaders(code, out.length);
				x.getResponseBody().write(out);
				x.close();
			});
			front.start();
		}
		// A later call for the same path replaces the earlier answer.
		replies.put(op, new Object[] { status, body });
		// From here on every request of the test goes through the front, even on paths without a
		// reply; resetServer restores the direct address.
		Model.HTTPURL = "http://127.0.0.1:" + front.getAddress().getPort() + "/integration/";
	}

	/** The Homes a test opened: their status polls (a Timer) end with the test. */
	private static final List<HomeActivity> homes = new ArrayList<>();

	/** No request or poll of one test is answered in the next. */
	@After
	public void endRequests() {
		for (HomeActivity h : homes) {
			// The Timer is read reflectively from the field "timer"; it may be null if Home never
			// started it.
			Timer t = ReflectionHelpers.getField(h, "timer");
			if (t != null)
				t.cancel();
		}
		homes.clear();
		// Settling after cancelling means requests already in flight are answered within this test
		// and not in the next one.
		settle();
	}

	/** Waits until every request the app sent is answered and its answer handled, as a user waits for a screen. */
	protected static void settle() {
		waitFor(() -> {
			// Idling is skipped while a request is out; once none is left, idling runs the
			// handlers of the answers, and the second check catches any new request those handlers
			// sent.
			if (requesting())
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			return !requesting();
		});
	}

	/** Whether a request of the app's HTTP client (FinalHttp, one thread a request) is still under way. */
	private static boolean requesting() {
		// A request counts as in flight exactly while a thread named FinalHttp is alive, so a
		// thread that lingers after its answer makes settle wait until the timeout.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("FinalHttp".equals(t.getName()))
				return true;
		return false;
	}

	/** Runs the main looper until cond holds: the app's HTTP answers arrive from other threads. */
	protected static void waitFor(BooleanSupplier cond) {
		// The deadline is ten seconds of wall time; on timeout the test fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before every check runs whatever the HTTP threads have posted to the main
			// looper since the last check.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The 20 ms pause gives the background threads time to finish between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen of the app that a started, checks its class and returns its intent. */
	protected static Intent nextStarted(Activity a, Class<? extends Activity> expected) {
		// peek leaves the intent queued so that the get below takes that same intent.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Each call consumes one intent; intents with no component are skipped until a screen of
		// the app turns up.
		if (i.getComponent() == null) {
			return nextStarted(a, expected); // a camera, gallery or crop request goes to another app
		}
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the screen and waits for the answers to the requests it sent as it opened. */
	protected static <T extends Activity> T launch(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume, so requests sent in those
		// steps are already out when settle runs.
		T a = Robolectric.buildActivity(c, i).setup().get();
		if (a instanceof HomeActivity)
			homes.add((HomeActivity) a);
		settle();
		return a;
	}

	protected static <T extends Activity> T launch(Class<T> c) {
		return launch(c, null);
	}

	/** Waits for a toast with this text. */
	protected static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Asks the watch server directly, as the watch or another phone would, or to see what it holds. */
	protected static JSONObject ask(String op, String form) throws Exception {
		// Goes straight to the server, bypassing the front, so reply() never changes what ask
		// sees; a status of 400 or more makes getInputStream throw.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + op).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Signs in with the seeded account as a user does, and returns the HomeActivity it opens. */
	protected static HomeActivity signIn() {
		// launch has already waited for any request Login sends when it opens, so typing starts on
		// a settled screen.
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_edit_phone, PHONE);
		type(login, R.id.log_edit_pwd, PASSWORD);
		click(login, R.id.login_btn);
		// Home is built from the intent Login started, so it gets the same extras as in the app.
		return launch(HomeActivity.class, nextStarted(login, HomeActivity.class));
	}
}
