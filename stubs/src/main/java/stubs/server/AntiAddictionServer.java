// Stand-in for the anti-addiction server that com.dorrevik.antiaddiction.net.ApiHelper talks to:
// a JDK HttpServer on 127.0.0.1 (ephemeral port) serving ApiHelper's seven paths under baseUrl().
// Every answer is BaseTO JSON {code,msg,data} worked out from the posted form: the identity from the
// real-name fields (kept per sourceUid), the online minutes added up per user, pays checked against limits.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AntiAddictionServer {
	private static final int TOURIST = 0, UNDERAGE = 1, ADULT = 2;

	/** Seconds of play a tourist / an underage user has in all, and the most an underage user may pay at once. */
	public volatile long touristSeconds = 3600, underageSeconds = 5400;
	public volatile float payLimit = 50;
	/** The last form posted to each path, e.g. last.get("api/logout"). */
	public final Map<String, Map<String, String>> last = new ConcurrentHashMap<>();

	private final Map<String, Integer> identities = new ConcurrentHashMap<>();
	private final Map<String, Integer> minutes = new ConcurrentHashMap<>();
	private final AtomicLong logoutIds = new AtomicLong();
	private volatile JsonElement businessConfig = new JsonObject();
	private final HttpServer server;

	public AntiAddictionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The business config api/init answers, as JSON (fields of BusinessConfigTO). */
	public void setBusinessConfig(String json) {
		businessConfig = JsonParser.parseString(json);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> form = Forms.parse(ex.getRequestBody());
		last.put(path, form);
		String uid = form.get("sourceUid");
		int code = 200;
		String msg = "success";
		Object data = null;
		switch (path) {
			case "api/init": {
				Integer posted = identityOf(form);
				if (posted != null) {
					identities.put(uid, posted);
				}
				Map<String, Object> init = new LinkedHashMap<>();
				init.put("identityStatus", identity(uid));
				init.put("onlineTimeResult", onlineResult(uid));
				init.put("businessConfig", businessConfig);
				data = init;
				break;
			}
			case "api/submitReal": {
				int age = ageOf(form.get("certificateNo"));
				if (empty(form.get("realName")) || age < 0) {
					code = 400;
					msg = "实名信息无效";
				} else {
					identities.put(uid, age >= 18 ? ADULT : UNDERAGE);
					data = onlineResult(uid);
				}
				break;
			}
			case "api/collection/onLineTime":
				minutes.merge(uid, Integer.parseInt(form.get("onLineTimeMinutes")), Integer::sum);
				data = onlineResult(uid);
				break;
			case "api/collection/preCharge":
			case "api/collection/postCharge": {
				String refusal = payRefusal(uid, Float.parseFloat(form.get("chargeAmount")));
				if (path.endsWith("postCharge")) {
					if (refusal != null) {
						code = 400;
						msg = refusal;
					}
					break;
				}
				Map<String, Object> pre = new HashMap<>();
				pre.put("verify", refusal == null ? 1 : 0);
				pre.put("identityStatus", identity(uid));
				pre.put("tip", refusal);
				data = pre;
				break;
			}
			case "api/login":
				data = Map.of("logoutId", logoutIds.incrementAndGet());
				break;
			case "api/logout":
				break;
			default:
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("code", code);
		reply.put("msg", msg);
		reply.put("data", data);
		byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private int identity(String uid) {
		return identities.getOrDefault(uid, TOURIST);
	}

	/** Verdict on the user's summed minutes; adults have no limit. */
	private Map<String, Object> onlineResult(String uid) {
		int identity = identity(uid);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("identityStatus", identity);
		if (identity == ADULT) {
			result.put("verify", 1);
			return result;
		}
		long left = (identity == TOURIST ? touristSeconds : underageSeconds) - 60L * minutes.getOrDefault(uid, 0);
		result.put("verify", left > 0 ? 1 : 0);
		result.put("remainOnLineTimeMinutes", Math.max(0, left / 60));
		if (left > 0) {
			result.put("remainForbidOnLineTimeResultTO", Map.of("seconds", left, "tip", "游戏时间已到，请下线休息"));
		} else {
			result.put("tip", "您的游戏时间已用完");
		}
		return result;
	}

	private String payRefusal(String uid, float amount) {
		int identity = identity(uid);
		if (identity == TOURIST) {
			return "游客不能充值";
		}
		return identity == UNDERAGE && amount > payLimit ? "未成年人单次充值不能超过" + payLimit + "元" : null;
	}

	/** Adult (2) or underage (1) from isAdult, age or the ID number; null when no real-name field came. */
	private static Integer identityOf(Map<String, String> form) {
		String isAdult = form.get("isAdult"), age = form.get("age"), certificateNo = form.get("certificateNo");
		if (!empty(isAdult)) {
			return "1".equals(isAdult) || "true".equals(isAdult) ? ADULT : UNDERAGE;
		}
		if (!empty(age)) {
			return Integer.parseInt(age) >= 18 ? ADULT : UNDERAGE;
		}
		if (!empty(certificateNo)) {
			return ageOf(certificateNo) >= 18 ? ADULT : UNDERAGE;
		}
		return empty(form.get("realName")) ? null : UNDERAGE;
	}

	/** Age from the birth date (yyyyMMdd at 6..14) of an 18-character ID number; -1 when it has none. */
	private static int ageOf(String certificateNo) {
		if (certificateNo == null || certificateNo.length() != 18) {
			return -1;
		}
		try {
			LocalDate birth = LocalDate.parse(certificateNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
			return Period.between(birth, LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
