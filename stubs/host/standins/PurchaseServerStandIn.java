/*
 * Stand-in for the game's purchase server (not served): HTTP on 127.0.0.1 with a start API,
 * which issues purchase ids to a uid posted under the given key name, and a finish API, which
 * gives the item for a purchase whose developer payload is an id it issued.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves form-encoded POSTs on the loopback address and answers each with status 200 and a JSON
 * body. Start and finish share the set of issued ids, so finish gives give_status 1 only when the
 * posted developerPayload came from start or issuePurchaseId, while its result is always 1, even
 * for unreadable JSON.
 */
public class PurchaseServerStandIn {

  private final HttpServer server;
  private final String uidKeyName;
  private final AtomicInteger lastId = new AtomicInteger();
  private final Set<String> issued = ConcurrentHashMap.newKeySet();

  public PurchaseServerStandIn(int port, String uidKeyName) throws IOException {
    this.uidKeyName = uidKeyName;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/start", exchange -> answer(exchange, start(form(exchange))));
    server.createContext("/finish", exchange -> answer(exchange, finish(form(exchange))));
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
  }

  public void stop() {
    server.stop(0);
  }

  /** Issues a fresh purchase id, as the start API does. */
  public String issuePurchaseId() {
    String id = "purchase-" + lastId.incrementAndGet();
    issued.add(id);
    return id;
  }

  private String start(Map<String, String> form) {
    String uid = form.get(uidKeyName);
    if (uid == null || uid.isEmpty()) {
      return "{\"result\":\"0\"}";
    }
    return "{\"result\":\"1\",\"purchase_id\":\"" + issuePurchaseId() + "\"}";
  }

  private String finish(Map<String, String> form) {
    String payload;
    try {
      payload = new JSONObject(form.getOrDefault("purchase_data", ""))
          .optString("developerPayload");
    } catch (JSONException e) {
      payload = "";
    }
    String given = issued.contains(payload) ? "1" : "0";
    return "{\"result\":\"1\",\"give_status\":\"" + given + "\"}";
  }

  private static Map<String, String> form(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : body.split("&")) {
      String[] keyValue = pair.split("=", 2);
      if (keyValue.length == 2) {
        form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
            URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  private static void answer(HttpExchange exchange, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
