// Stands in for the cert portal's web API: weburl + /jshr/yc/{order/status,cert/install,qrcode/result}
// and webUrl + /QRCode/UpdateQRResult, on a loopback port, with orders and app secrets from orders.json.
package host.portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the plug-in's signed POSTs. A request passes only with a known {@code appid} header and a
 * {@code signature} header equal to the lower-case hex HMAC-SHA1 of the raw body under that app's
 * secret; otherwise the answer is {@code {"code":"401"}} with no data. The cert/install report of an
 * order with {@code installRefused} is answered {@code {"code":"500"}} with that message and not recorded.
 * The port comes from the system property {@code portal.port} (0, the default, takes any free port).
 */
public final class Portal implements AutoCloseable {
    private final JSONObject apps;
    private final JSONObject orders;
    private final HttpServer server;
    /** cert/install bodies received, in order. */
    public final List<JSONObject> installed = new CopyOnWriteArrayList<>();
    /** qrcode/result and UpdateQRResult bodies received, in order. */
    public final List<JSONObject> qrResults = new CopyOnWriteArrayList<>();

    public Portal() throws IOException {
        JSONObject data;
        try (InputStream in = Portal.class.getResourceAsStream("orders.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        apps = data.getJSONObject("apps");
        orders = data.getJSONObject("orders");
        int port = Integer.getInteger("portal.port", 0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/jshr/yc/order/status", ex -> serve(ex, body -> {
            JSONObject order = orders.getJSONObject(body.getString("orderid"));
            return order == null ? answer("404", "订单不存在") : answer("200", "操作成功").fluentPut("data", order);
        }));
        server.createContext("/jshr/yc/cert/install", ex -> serve(ex, body -> {
            JSONObject order = orders.getJSONObject(body.getString("orderid"));
            return order != null && order.containsKey("installRefused")
                    ? answer("500", order.getString("installRefused")) : record(installed, body);
        }));
        server.createContext("/jshr/yc/qrcode/result", ex -> serve(ex, body -> record(qrResults, body)));
        server.createContext("/QRCode/UpdateQRResult", ex -> serve(ex, body -> record(qrResults, body)));
        server.start();
    }

    /** Base URL to give the plug-in as weburl / webUrl. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange ex, Function<JSONObject, JSONObject> handler) throws IOException {
        JSONObject reply;
        byte[] raw = ex.getRequestBody().readAllBytes();
        String secret = apps.getString(String.valueOf(ex.getRequestHeaders().getFirst("appid")));
        if (!"POST".equals(ex.getRequestMethod())) {
            reply = answer("405", "只支持POST");
        } else if (secret == null || !signed(raw, secret, ex.getRequestHeaders().getFirst("signature"))) {
            reply = answer("401", "签名验证失败");
        } else {
            reply = handler.apply(JSON.parseObject(new String(raw, StandardCharsets.UTF_8)));
        }
        System.out.println("[portal] " + ex.getRequestURI().getPath() + " -> " + reply.getString("code"));
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean signed(byte[] raw, String secret, String signature) {
        if (signature == null) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(raw)) hex.append(String.format("%02x", b));
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.US_ASCII),
                    signature.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject record(List<JSONObject> into, JSONObject body) {
        into.add(body);
        System.out.println("[portal] recorded " + body.toJSONString());
        return answer("200", "操作成功");
    }

    private static JSONObject answer(String code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
    }
}
