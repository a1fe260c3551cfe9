// Stand-in for the Work WeChat API (qyapi.weixin.qq.com), which can't be reached here: a small HTTP server on this
// machine serving the four calls WorkWechatPresenter makes, for the corp in stubs/api/workwechat-corp.properties.
// Not part of the program: built with the test sources. Start: WorkWechatApiStub <port>
package org.telvimex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WorkWechatApiStub {
    public static final Properties CORP = loadCorp();
    private static final Gson GSON = new Gson();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Object>> contactWays = new ConcurrentHashMap<>();

    private static Properties loadCorp() {
        Properties corp = new Properties();
        try (InputStream in = new FileInputStream("stubs/api/workwechat-corp.properties")) {
            corp.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return corp;
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        WorkWechatApiStub stub = new WorkWechatApiStub();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cgi-bin/", stub::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Work WeChat API stand-in on " + start(Integer.parseInt(args[0])).getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer;
        if (path.equals("/cgi-bin/gettoken")) {
            answer = getToken(query);
        } else if (!accessTokens.contains(query.get("access_token"))) {
            answer = result(40014, "invalid access_token");
        } else {
            try {
                JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                answer = switch (path) {
                    case "/cgi-bin/externalcontact/add_contact_way" -> addContactWay(body);
                    case "/cgi-bin/externalcontact/get_contact_way" -> getContactWay(body);
                    case "/cgi-bin/user/getuserid" -> getUserId(body);
                    default -> null;
                };
            } catch (RuntimeException e) {
                answer = result(40058, "invalid parameter: " + e);
            }
        }
        byte[] bytes = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Map<String, Object> getToken(Map<String, String> query) {
        if (!CORP.getProperty("corpid").equals(query.get("corpid"))) {
            return result(40013, "invalid corpid");
        }
        if (!CORP.getProperty("corpsecret").equals(query.get("corpsecret"))) {
            return result(40001, "invalid credential");
        }
        // Issued tokens stay valid for the server's whole life: expires_in says 7200, but nothing
        // ever removes them. In Work WeChat, an access_token lapses after expires_in seconds, and
        // later calls then get errcode 42001.
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.add(accessToken);
        Map<String, Object> answer = result(0, "ok");
        answer.put("access_token", accessToken);
        answer.put("expires_in", 7200);
        return answer;
    }

    private Map<String, Object> addContactWay(JsonObject body) {
        List<String> users = new ArrayList<>();
        for (JsonElement user : body.getAsJsonArray("user")) {
            if (!CORP.containsKey("member." + user.getAsString())) {
                return result(60111, "invalid userid: " + user.getAsString());
            }
            users.add(user.getAsString());
        }
        String configId = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> contactWay = new LinkedHashMap<>();
        contactWay.put("config_id", configId);
        contactWay.put("type", body.get("type").getAsInt());
        contactWay.put("scene", body.get("scene").getAsInt());
        contactWay.put("user", users);
        contactWay.put("is_temp", body.has("is_temp") && body.get("is_temp").getAsBoolean());
        contactWay.put("qr_code", "https://wwstub.invalid/contactway/qrcode/" + configId + ".png");
        contactWays.put(configId, contactWay);
        Map<String, Object> answer = result(0, "ok");
        answer.put("config_id", configId);
        if (contactWay.get("scene").equals(2)) {
            answer.put("qr_code", contactWay.get("qr_code"));
        }
        return answer;
    }

    private Map<String, Object> getContactWay(JsonObject body) {
        Map<String, Object> contactWay = contactWays.get(body.get("config_id").getAsString());
        if (contactWay == null) {
            return result(40058, "invalid config_id");
        }
        Map<String, Object> answer = result(0, "ok");
        answer.put("contact_way", contactWay);
        return answer;
    }

    private Map<String, Object> getUserId(JsonObject body) {
        String mobile = body.get("mobile").getAsString();
        for (String name : CORP.stringPropertyNames()) {
            if (name.startsWith("member.") && CORP.getProperty(name).equals(mobile)) {
                Map<String, Object> answer = result(0, "ok");
                answer.put("userid", name.substring("member.".length()));
                return answer;
            }
        }
        return result(46004, "mobile not found");
    }

    /** An answer with its errcode and errmsg; errcode 0 and "ok" when the call worked. */
    private static Map<String, Object> result(int errcode, String errmsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", errcode);
        answer.put("errmsg", errmsg);
        return answer;
    }
}
