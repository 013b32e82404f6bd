/*
 * Stand-in for the SDK's servers: the token check, orders, tracking, and the channel refer lookup.
 * A loopback HTTP server that answers each request from what it carries. Start it on its own with
 * the port as its argument, or from tests and the example with start(port).
 */
package com.belvazo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("SDK server stand-in on 127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        int status = 200;
        String body;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/track":
                    body = new JSONObject().put("state", 1).toString();
                    break;
                case "/verify":
                    body = verify(query, base);
                    break;
                case "/order":
                    body = order(query, base);
                    break;
                case "/refer":
                    body = new JSONObject().put("state", 1).put("data", new JSONObject()
                            .put("REFER", query.containsKey("adid") ? "oppo_ad_" + query.get("adid") : null)).toString();
                    break;
                case "/agreement":
                    body = "<html><body><h3>Subscription agreement</h3><p>Renews each period until cancelled.</p></body></html>";
                    break;
                default:
                    status = 404;
                    body = "not found";
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** State 1 with the user (its id is the ssoid sent as access_token_secret) for a non-empty token. */
    private static String verify(Map<String, String> query, String base) throws JSONException {
        String token = query.get("token");
        if (token == null || token.isEmpty()) {
            return new JSONObject().put("state", 0).put("msg", "token is empty").toString();
        }
        String uid = new JSONObject(query.get("data")).getString("access_token_secret");
        return new JSONObject().put("state", 1).put("msg", "ok").put("data", new JSONObject()
                .put("uid", uid)
                .put("uname", "oppo_" + uid)
                .put("token", UUID.randomUUID().toString().replace("-", ""))
                .put("url_subscription", base + "agreement")).toString();
    }

    /**
     * An order for a positive amount; a product whose name (dpt) starts with "sub" is a subscription.
     * A field whose request value is empty is left out (put with null removes it).
     */
    private static String order(Map<String, String> query, String base) throws JSONException {
        if (!(Float.parseFloat(query.get("da")) > 0)) {
            return new JSONObject().put("state", 0).put("msg", "invalid amount").toString();
        }
        String dpt = query.get("dpt");
        JSONObject order = new JSONObject()
                .put("isSubscribe", dpt.startsWith("sub") ? "1" : "0")
                .put("productname", emptyToNull(dpt))
                .put("productdescription", emptyToNull(query.get("dcn")))
                .put("rate", Integer.parseInt(query.get("dradio")))
                .put("goodscount", 1)
                .put("notifyurl", base + "notify")
                .put("callbackUrl", base + "notify")
                .put("mSignCallbackUrl", base + "sign")
                .put("mWithholdProcudtId", emptyToNull(dpt));
        return new JSONObject().put("state", 1).put("data", new JSONObject()
                .put("moid", UUID.randomUUID().toString().replace("-", "")).put("order", order)).toString();
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
