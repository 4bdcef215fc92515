package com.lanbero.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the game's platform server (not rebuilt). It answers the four real-name and
 * anti-addiction requests that the jobs send, from what they carry, in the
 * {"meta":{"errCode":..,"errMsg":..},"data":..} envelope, and keeps the users it verified in memory. Its anti-addiction rule is plain: a
 * heartbeat of an unverified user or of a minor gets an alert, any other the next delay.
 */
public class GameServer {
    public static final int HEARTBEAT_DELAY = 60;

    private final HttpServer server;
    // uniqueId -> birthday (yyyyMMdd) of each verified user
    private final Map<String, String> verified = new ConcurrentHashMap<>();

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        route("/realname/verify", this::verify);
        route("/realname/record", request -> ok(true));
        route("/anti-addiction/config", this::config);
        route("/anti-addiction/heartbeat", this::heartBeat);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Function<JSONObject, JSONObject> answer) {
        server.createContext(path, exchange -> {
            JSONObject reply = answer.apply(readRequest(exchange));
            byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** A GET's query, or a POST's JSON body. */
    private static JSONObject readRequest(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return body == null ? new JSONObject() : body;
        }
        JSONObject query = new JSONObject();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JSONObject envelope(int errCode, String errMsg, Object data) {
        JSONObject meta = new JSONObject();
        meta.put("errCode", errCode);
        meta.put("errMsg", errMsg);
        JSONObject reply = new JSONObject();
        reply.put("meta", meta);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject ok(Object data) {
        return envelope(0, "ok", data);
    }

    private JSONObject verify(JSONObject request) {
        String uniqueId = request.getString("uniqueId");
        String name = request.getString("name");
        String idCard = request.getString("idCard");
        if (uniqueId == null || uniqueId.isEmpty() || name == null || name.isEmpty()
                || idCard == null || idCard.length() != 18) {
            return envelope(1, "verification refused", null);
        }
        verified.put(uniqueId, idCard.substring(6, 14));
        return ok(null);
    }

    private JSONObject realNameOf(String uniqueId) {
        JSONObject data = new JSONObject();
        String birthday = uniqueId == null ? null : verified.get(uniqueId);
        data.put("realName", birthday != null);
        data.put("birthday", birthday);
        return data;
    }

    private JSONObject config(JSONObject request) {
        JSONObject data = realNameOf(request.getString("uniqueId"));
        data.put("delay", HEARTBEAT_DELAY);
        data.put("serverTimestamp", System.currentTimeMillis() / 1000);
        return ok(data);
    }

    private JSONObject heartBeat(JSONObject request) {
        JSONObject data = new JSONObject();
        String birthday = request.getString("birthday");
        if (!request.getBooleanValue("isRealName") || birthday == null) {
            data.put("alertInfo", alert("实名认证提醒", "您尚未完成实名认证,请完成实名认证后继续游戏。", 1));
        } else if (Period.between(LocalDate.parse(birthday, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears() < 18) {
            data.put("alertInfo", alert("防沉迷提醒", "您是未成年人,当前不在可游戏时段内。", 0));
        } else {
            data.put("delay", HEARTBEAT_DELAY);
        }
        return ok(data);
    }

    private static JSONObject alert(String title, String msg, int buttonTp) {
        JSONObject alert = new JSONObject();
        alert.put("title", title);
        alert.put("msg", msg);
        alert.put("buttonTp", buttonTp);
        alert.put("from", 0);
        return alert;
    }
}
