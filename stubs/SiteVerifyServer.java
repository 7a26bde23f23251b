/*
 * Stand-in for Google's reCAPTCHA siteverify server, which can't be reached from here: a small working replacement
 * written from what the library's ReCaptcha client sends and reads, JDK only.
 *
 *   java stubs/SiteVerifyServer.java PORT SECRET
 *
 * GET  /token       hands out a fresh token, as the browser widget does once a challenge is solved.
 * POST /siteverify  checks the form fields secret and response (remoteip is taken and not checked) and answers
 *                   success with challenge_ts and hostname, or the error-codes of what is wrong.
 * It listens on this machine only and keeps its tokens in memory.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SiteVerifyServer {

  public static void main(String[] args) throws IOException {
    String secret = args[1];
    Map<String, String> issued = new ConcurrentHashMap<>(); // token -> hostname it was handed to
    Set<String> verified = ConcurrentHashMap.newKeySet();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/token", exchange -> {
      String token = UUID.randomUUID().toString();
      issued.put(token, exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""));
      send(exchange, "text/plain", token);
    });
    server.createContext("/siteverify", exchange -> {
      Map<String, String> form = new HashMap<>();
      for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
        String[] nameValue = pair.split("=", 2);
        if (nameValue.length == 2 && !nameValue[1].isEmpty()) {
          form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
      }
      String givenSecret = form.get("secret");
      String token = form.get("response");
      List<String> errors = new ArrayList<>();
      if (givenSecret == null) {
        errors.add("missing-input-secret");
      } else if (!givenSecret.equals(secret)) {
        errors.add("invalid-input-secret");
      }
      if (token == null) {
        errors.add("missing-input-response");
      } else if (verified.contains(token)) {
        errors.add("timeout-or-duplicate");
      } else if (!issued.containsKey(token)) {
        errors.add("invalid-input-response");
      }
      if (errors.isEmpty()) {
        verified.add(token);
        send(exchange, "application/json", "{\"success\": true, \"challenge_ts\": \"" + Instant.now().truncatedTo(ChronoUnit.SECONDS)
            + "\", \"hostname\": \"" + issued.remove(token) + "\"}");
      } else {
        send(exchange, "application/json", "{\"success\": false, \"error-codes\": [\"" + String.join("\", \"", errors) + "\"]}");
      }
    });
    server.start();
    System.out.println("SiteVerifyServer listening on http://localhost:" + server.getAddress().getPort());
  }

  private static void send(HttpExchange exchange, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

}
