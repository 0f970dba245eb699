/*
 * Stand-in for the watch server (Model.HTTPURL and the Model paths), which cannot be reached here.
 * It keeps one watch, its accounts and what the watch reports in memory, seeded from a data file
 * (stubs/watchserver/watch.json), and computes every answer from that state and the request.
 * Standalone: java watchserver.WatchServer [port] [dataFile]; tests use start, url, reset, lastCode, stop.
 */
package watchserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchServer {
	private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final String ON = "开机";
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String dataFile;
	private final Map<String, String> codes = new HashMap<>(), sessions = new HashMap<>();
	private JSONObject watch, version;
	private List<JSONObject> accounts, reports, hearts, notes, fences;
	private JSONArray steps;
	private boolean locating;
	private String babyIcon;

	public static WatchServer start(int port, String dataFile) {
		try {
			return new WatchServer(port, dataFile);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private WatchServer(int port, String dataFile) throws IOException {
		this.dataFile = dataFile;
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/integration/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** Back to the state of the data file; dates given as day offsets count from now. */
	public synchronized void reset() {
		try {
			JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8));
			watch = d.getJSONObject("watch");
			version = d.getJSONObject("version");
			steps = d.getJSONArray("steps");
			accounts = list(d, "accounts");
			for (JSONObject a : accounts)
				a.put("loginId", a.optString("loginId", a.getString("phone"))).put("deviceId", watch.get("id"))
						.put("createdDate", now());
			reports = dated(d, "reports", "sendTime");
			hearts = dated(d, "heartRates", "sendTime");
			notes = dated(d, "notifications", "time");
			Collections.reverse(hearts);
			Collections.reverse(notes);
			fences = list(d, "fences");
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("data file " + dataFile, e);
		}
		codes.clear();
		sessions.clear();
		locating = false;
		babyIcon = null;
	}

	private static List<JSONObject> list(JSONObject d, String name) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = d.getJSONArray(name);
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	/** "day" (offset from today) and "time" (HH:mm:ss; on day 0 scaled into the part of today gone by) become key. */
	private static List<JSONObject> dated(JSONObject d, String name, String key) throws JSONException {
		List<JSONObject> l = list(d, name);
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime today = now.toLocalDate().atStartOfDay();
		double past = ChronoUnit.SECONDS.between(today, now) / 86400.0;
		for (JSONObject o : l) {
			int day = ((Number) o.remove("day")).intValue();
			long s = LocalTime.parse((String) o.remove("time")).toSecondOfDay();
			o.put(key, TS.format(today.plusDays(day).plusSeconds(day == 0 ? (long) (s * past) : s)));
		}
		l.sort(Comparator.comparing(o -> o.optString(key)));
		return l;
	}

	private static String now() {
		return TS.format(LocalDateTime.now());
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), base = "/integration/";
		int status = 200;
		Object r;
		try {
			Map<String, String> p = params(x);
			Matcher m = Pattern.compile("JSESSIONID=(\\w+)").matcher(String.valueOf(x.getRequestHeaders().get("Cookie")));
			synchronized (this) {
				r = path.startsWith(base) ? answer(path.substring(base.length()), p, m.find() ? m.group(1) : null, x) : null;
			}
			if (r == null) {
				status = 404;
				r = "{\"code\":404,\"message\":\"no such path\"}";
			}
		} catch (Exception e) {
			status = 500;
			r = "{\"code\":500,\"message\":\"" + e + "\"}";
		}
		byte[] out = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "application/vnd.android.package-archive" : "application/json;charset=UTF-8");
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** Form fields from the query and the body: url-encoded or multipart (a file part comes as Base64). */
	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(x.getRequestURI().getRawQuery(), p);
		byte[] b = x.getRequestBody().readAllBytes();
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		int bi = ct.indexOf("boundary=");
		if (!ct.startsWith("multipart/") || bi < 0) {
			form(new String(b, UTF_8), p);
			return p;
		}
		String bd = "--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(b, ISO_8859_1).split(Pattern.quote(bd))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find())
				continue;
			String v = part.substring(h + 4);
			byte[] raw = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
			p.put(m.group(1), part.substring(0, h).contains("filename=") ? Base64.getEncoder().encodeToString(raw) : new String(raw, UTF_8));
		}
		return p;
	}

	private static void form(String q, Map<String, String> p) {
		if (q != null && !q.isEmpty())
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	private static JSONObject res(boolean ok, String msg, Object data) throws JSONException {
		return new JSONObject().put("code", ok ? 2000 : 5000).put("message", msg).put("data", data == null ? JSONObject.NULL : data);
	}

	private static JSONObject ok(String msg) throws JSONException {
		return res(true, msg, null);
	}

	private static JSONObject no(String msg) throws JSONException {
		return res(false, msg, null);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private JSONObject acc(String k, String v) {
		for (JSONObject a : accounts)
			if (v != null && v.equals(a.optString(k)))
				return a;
		return null;
	}

	/** The account signed in with this loginId or phone number. */
	private JSONObject user(String id) {
		JSONObject a = acc("loginId", id);
		return a != null ? a : acc("phone", id);
	}

	private boolean bound(JSONObject a) {
		return a != null && watch.optString("id").equals(a.optString("deviceId"));
	}

	private boolean on() {
		return ON.equals(watch.optString("state"));
	}

	private boolean useCode(String phone, String code) {
		return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
	}

	private static String nextId(List<JSONObject> l, String key) {
		int n = 0;
		for (JSONObject o : l)
			n = Math.max(n, Integer.parseInt(o.optString(key, "0")));
		return String.valueOf(n + 1);
	}

	private JSONArray family() throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject a : accounts)
			if (bound(a))
				r.put(new JSONObject().put("accountId", a.get("id")).put("phone", a.get("phone")).put("nickname", a.opt("nickname"))
						.put("avatarBase64Str", a.opt("avatarBase64Str")));
		return r;
	}

	private Object answer(String op, Map<String, String> p, String sid, HttpExchange x) throws JSONException {
		boolean dev = watch.optString("id").equals(p.get("deviceId")), imei = watch.optString("imei").equals(p.get("imei"));
		JSONObject me = sid == null ? null : acc("id", sessions.get(sid)), last = reports.isEmpty() ? null : reports.get(reports.size() - 1);
		String phone = p.get("phone");
		switch (op) {
		case "account/login.htm": {
			JSONObject a = user(p.get("loginId"));
			if (a == null)
				return no("账号不存在");
			if (!a.optString("password").equals(p.get("password")))
				return no("密码错误");
			if (!bound(a))
				return no("账号未绑定手表");
			String s = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sessions.put(s, a.getString("id"));
			x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s + "; Path=/");
			JSONObject ac = new JSONObject().put("createdBy", "system").put("updatedBy", "system").put("deleteFlag", "0")
					.put("updatedDate", a.get("createdDate"));
			for (String k : new String[] { "id", "loginId", "phone", "password", "createdDate" })
				ac.put(k, a.get(k));
			return res(true, "登录成功", new JSONObject().put("nickname", a.optString("nickname")).put("device", new JSONObject(watch.toString()))
					.put("account", ac));
		}
		case "account/sendVerificationCode.htm": {
			if (empty(phone))
				return no("请输入手机号");
			boolean known = user(phone) != null;
			if ("1".equals(p.get("codeType")) != known)
				return no(known ? "该手机号已注册" : "账号不存在");
			// The code only goes to standard output and to lastCode; no message reaches the phone,
			// though the answer says it was sent.
			String c = String.format("%06d", new Random().nextInt(1000000));
			codes.put(phone, c);
			System.out.println("watchserver: verification code for " + phone + ": " + c);
			return ok("验证码已发送");
		}
		case "account/register.htm":
			if (empty(phone) || empty(p.get("password")))
				return no("手机号和密码不能为空");
			if (user(phone) != null)
				return no("该手机号已注册");
			if (!useCode(phone, p.get("verificationCode")))
				return no("验证码错误");
			if (!watch.optString("imei").equals(p.get("deviceImei")))
				return no("设备不存在");
			accounts.add(new JSONObject().put("id", nextId(accounts, "id")).put("loginId", phone).put("phone", phone)
					.put("password", p.get("password")).put("nickname", phone).put("deviceId", watch.get("id")).put("createdDate", now()));
			if (!empty(p.get("devicePhone")))
				watch.put("phone", p.get("devicePhone"));
			return ok("注册成功");
		case "account/resetPwd.htm": {
			JSONObject a = user(phone);
			if (a == null)
				return no("账号不存在");
			if (!useCode(phone, p.get("verificationCode")))
				return no("验证码错误");
			if (empty(p.get("password")))
				return no("密码不能为空");
			a.put("password", p.get("password"));
			return ok("密码重置成功");
		}
		case "account/getDeviceState.htm":
			return imei && family().length() > 0 ? ok("设备已激活") : no("设备未激活");
		case "device/validate.htm":
			return imei ? ok("设备可以绑定") : no("设备不存在，请扫描手表上的二维码");
		case "account/viewRelations.htm":
			if (!dev)
				return no("设备不存在");
			if (p.containsKey("accountId")) {
				JSONObject a = acc("id", p.get("accountId"));
				if (!bound(a) || empty(p.get("relation")))
					return no(bound(a) ? "请选择关系" : "账号未绑定该手表");
				a.put("relation", p.get("relation"));
			}
			for (String k : new String[] { "age", "height", "weight", "gender" })
				if (!empty(p.get(k)))
					watch.put(k, p.get(k));
			if (!empty(p.get("headicon")))
				babyIcon = p.get("headicon");
			return ok("设置成功");
		case "device/findFinalStatus.htm":
			return dev ? res(true, "成功", watch.get("state")) : no("设备不存在");
		case "device/findFinalBattery.htm":
			return dev ? res(true, "成功", watch.getString("battery")) : no("设备不存在");
		case "track/loadFinal.htm":
			return imei && last != null ? last : new JSONObject();
		case "track/locateTrack.htm":
			if (!imei || last == null)
				return "0";
			locating = true;
			return new JSONObject().put("track", last);
		case "track/callbackLocateTrack.htm": {
			if (!imei)
				return no("设备不存在");
			if (locating && on() && last != null) {
				// the watch answers the locate request with a fresh report at its last position
				LocalDateTime t = LocalDateTime.now(), l = LocalDateTime.parse(last.getString("sendTime"), TS);
				reports.add(last = new JSONObject(last.toString()).put("sendTime", TS.format(t.isAfter(l) ? t : l.plusSeconds(1))));
				locating = false;
			}
			String since = p.containsKey("locateTime") ? p.get("locateTime") : "";
			return last != null && last.getString("sendTime").compareTo(since) > 0 ? res(true, "定位成功", last) : no("等待手表回应");
		}
		case "track/findHistory.htm": {
			JSONArray r = new JSONArray();
			String from = String.valueOf(p.get("startDay")).replace("-", ""), to = String.valueOf(p.get("endDay")).replace("-", "");
			for (int i = reports.size() - 1; i >= 0; i--) { // newest first, as JiLuhistoryActivity reads it
				JSONObject o = reports.get(i);
				String day = o.getString("sendTime").substring(0, 8);
				if (imei && day.compareTo(from) >= 0 && day.compareTo(to) < 0)
					r.put(o);
			}
			return r;
		}
		case "step/list.htm": {
			if (!imei)
				return no("设备不存在");
			LocalDate monday;
			try {
				monday = LocalDate.parse(p.get("currentDate").substring(0, 10)).with(DayOfWeek.MONDAY);
			} catch (RuntimeException e) {
				return no("日期错误");
			}
			JSONArray week = new JSONArray();
			int sum = 0;
			for (int i = 0; i < 7; i++) {
				long ago = ChronoUnit.DAYS.between(monday.plusDays(i), LocalDate.now());
				int n = ago >= 0 && ago < steps.length() ? steps.getInt((int) ago) : 0;
				week.put(n);
				sum += n;
			}
			return sum > 0 ? res(true, "成功", new JSONObject().put("stepNum", sum).put("steps", week)) : no("没有数据");
		}
		case "heartRate/list.htm": {
			if (!imei)
				return res(false, "设备不存在", new JSONArray());
			int from = Integer.parseInt(p.getOrDefault("startNum", "0")), size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
			return res(true, "成功", new JSONArray(hearts.subList(Math.min(from, hearts.size()), Math.min(from + size, hearts.size()))));
		}
		case "device/listNotification.htm":
			return dev ? res(true, "成功", new JSONArray(notes)) : res(false, "设备不存在", new JSONArray());
		case "account/listAccountsByDevice.htm":
			return dev ? res(true, "成功", family()) : res(false, "设备不存在", new JSONArray());
		case "account/addAccountDevice.htm":
			if (!dev)
				return no("设备不存在");
			if (empty(phone) || empty(p.get("password")))
				return no("手机号和密码不能为空");
			if (user(phone) != null)
				return no("该号码已注册");
			accounts.add(new JSONObject().put("id", nextId(accounts, "id")).put("loginId", phone).put("phone", phone)
					.put("password", p.get("password")).put("nickname", empty(p.get("nickname")) ? phone : p.get("nickname"))
					.put("relation", p.get("relation")).put("avatarBase64Str", p.get("avatarBase64Str")).put("deviceId", watch.get("id"))
					.put("createdDate", now()));
			return ok("添加成功");
		case "account/deleteAccountDevice.htm": {
			JSONObject a = acc("id", p.get("accountId"));
			if (!dev || !bound(a))
				return no("该成员不存在");
			a.remove("deviceId");
			return ok("删除成功");
		}
		case "account/updateNickname.htm":
		case "account/updatePhone.htm":
		case "account/updatePwd.htm":
		case "account/updateAvatar.htm":
		case "device/unbind.htm":
			return session(op, p, me, dev);
		case "device/saveConfiguration.htm":
			if (!dev)
				return no("设备不存在");
			if (p.get("falloffConfig") != null)
				watch.put("falloff", p.get("falloffConfig"));
			if (p.get("powerConfig") != null)
				watch.put("powersave", p.get("powerConfig"));
			return ok("设置成功");
		case "device/poweroff.htm":
			if (!dev || !on())
				return no(dev ? "设备已关机" : "设备不存在");
			watch.put("state", "关机");
			return ok("关机指令已发送");
		case "device/viewPoweroffResult.htm":
			return dev && !on() ? ok("关机成功") : no(dev ? "手表尚未关机" : "设备不存在");
		case "device/monitor.htm":
			if (!dev && !imei)
				return no("设备不存在");
			if (!on())
				return no("手表已关机");
			if (empty(phone))
				return no("回拨号码为空");
			// No watch is reached: the call-back is only printed, though the answer says the watch
			// will call.
			System.out.println("watchserver: watch " + watch.get("imei") + " calls back " + phone);
			return ok("手表将回拨" + phone);
		case "fence/list.htm":
			return imei ? res(true, "成功", new JSONArray(fences)) : res(false, "设备不存在", new JSONArray());
		case "fence/save.htm":
		case "fence/update.htm": {
			if (!imei)
				return no("设备不存在");
			String fs = p.get("fenceSid");
			JSONObject f = null;
			for (JSONObject o : fences)
				if (o.optString("fenceSid").equals(fs))
					f = o;
			if (op.equals("fence/save.htm")) {
				fs = empty(fs) || f != null ? nextId(fences, "fenceSid") : fs;
				fences.add(f = new JSONObject().put("fenceSid", fs).put("fenceName", "安全区域" + fs).put("radius", 200));
				if (last != null)
					f.put("latitude", last.get("latitude")).put("longitude", last.get("longitude"));
			} else if (f == null)
				return no("安全区域不存在");
			for (String k : new String[] { "fenceName", "latitude", "longitude", "radius" })
				if (!empty(p.get(k)))
					f.put(k, p.get(k));
			return res(true, "保存成功", f);
		}
		case "clientversion/checkForUpdate.htm":
			return res(true, "成功", new JSONObject().put("location", url() + version.getString("location")).put("version", version.getInt("versionCode")));
		}
		// The download is a short text, not an installable package, though it is sent with the
		// package content type.
		if (op.equals(version.getString("location")))
			return ("shoubiao apk stand-in, versionCode " + version.getInt("versionCode")).getBytes(UTF_8);
		return null;
	}

	/** Calls tied to the signed-in account by the session cookie. */
	private JSONObject session(String op, Map<String, String> p, JSONObject me, boolean dev) throws JSONException {
		if (me == null)
			return no("请先登录");
		String k = op.equals("account/updateNickname.htm") ? "nickname" : op.equals("account/updatePhone.htm") ? "phone"
				: op.equals("account/updatePwd.htm") ? "newPwd" : "avatarBase64Str", v = p.get(k);
		if (op.equals("device/unbind.htm")) {
			if (!dev || !bound(me))
				return no("未绑定该手表");
			me.remove("deviceId");
			return ok("解绑成功");
		}
		if (empty(v))
			return no("内容不能为空");
		if (k.equals("newPwd")) {
			if (!me.optString("password").equals(p.get("oldPwd")))
				return no("原密码错误");
			k = "password";
		}
		JSONObject o = user(v);
		if (k.equals("phone") && o != null && o != me)
			return no("该号码已注册");
		me.put(k, v);
		return ok("修改成功");
	}

	public static void main(String[] args) {
		WatchServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/watchserver/watch.json");
		System.out.println(s.url());
	}
}
