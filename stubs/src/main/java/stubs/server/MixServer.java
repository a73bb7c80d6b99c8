// Stand-in for the game's mix server that GlobalDefine points at: account login, token login and
// pay-order creation over HTTP on 127.0.0.1 (ephemeral port). Point GlobalDefine's URL fields at
// getBaseUrl() + the paths below.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MixServer {

    private static final String LOGIN = "/fire-3sdk/api/account/login";
    private static final String TOKEN_LOGIN = "/fire-3sdk/api/account/tokenLogin";
    private static final String PAY_CREATE = "/fire-3sdk/payment/create/";

    private final HttpServer server;
    private final Random random = new Random();
    // Requests are handled one at a time on the server's dispatcher thread.
    private final Map<String, String> accountByToken = new HashMap<>();
    private final Map<String, Integer> uidByAccount = new HashMap<>();
    private long orderCount;

    private MixServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static MixServer start() throws IOException {
        MixServer mixServer = new MixServer();
        mixServer.server.start();
        return mixServer;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = Forms.parse(exchange.getRequestBody());
            try {
                if (LOGIN.equals(path)) {
                    answer = login(new JSONObject(decode(form.getOrDefault("data", ""))));
                } else if (TOKEN_LOGIN.equals(path)) {
                    answer = tokenLogin(new JSONObject(decode(form.getOrDefault("data", ""))));
                } else if (path.startsWith(PAY_CREATE)) {
                    String[] ids = path.substring(PAY_CREATE.length()).split("/");
                    if (ids.length == 3) {
                        answer = "{\"orderId\":\"" + ids[0] + "_" + (++orderCount) + "\"}";
                    }
                }
            } catch (JSONException e) {
                answer = "{\"errorcode\":1}";
            }
        }
        byte[] body = (answer == null ? "{\"error\":\"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // data is {"openId":N,"token":T} (Srtt) or {"uid":N,"token":T} (Yueyou).
    private String login(JSONObject data) throws JSONException {
        String id = data.has("openId") ? data.getString("openId") : data.getString("uid");
        String account = "mix_" + id;
        if (!uidByAccount.containsKey(account)) {
            uidByAccount.put(account, 10001 + uidByAccount.size());
        }
        // a session token: Base64 of eight random bytes
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        String token = Base64.getEncoder().encodeToString(bytes);
        accountByToken.put(token, account);
        return answer(account, token);
    }

    // data is {"token":T} with a token this server issued at login.
    private String tokenLogin(JSONObject data) {
        String token = data.optString("token");
        String account = accountByToken.get(token);
        return account == null ? "{\"errorcode\":1}" : answer(account, token);
    }

    private String answer(String account, String token) {
        return "{\"errorcode\":0,\"uin\":" + JSONObject.quote(account) + ",\"token\":" + JSONObject.quote(token)
                + ",\"uid\":" + uidByAccount.get(account) + "}";
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
