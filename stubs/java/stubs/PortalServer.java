// Stand-in for the real web portal, for runs and tests on this machine: login with HS256 web
// tokens, the token user's installations as JSON and an installation page, from portal-data.json.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalServer {

  private final int mPort;
  private volatile long mTokenSeconds;
  private final byte[] mSecret;
  private final JSONArray mUsers;
  private HttpServer mServer;

  public PortalServer(int port, long tokenSeconds) throws Exception {
    this(Paths.get(System.getProperty("user.dir"), "stubs", "portal-data.json"), port, tokenSeconds);
  }

  public PortalServer(Path data, int port, long tokenSeconds) throws Exception {
    JSONObject json = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
    mSecret = json.getString("secret").getBytes(StandardCharsets.UTF_8);
    mUsers = json.getJSONArray("users");
    mPort = port;
    mTokenSeconds = tokenSeconds;
  }

  public void setTokenSeconds(long tokenSeconds) {
    mTokenSeconds = tokenSeconds;
  }

  public void start() throws IOException {
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
    mServer.createContext("/App/", this::handle);
    mServer.start();
  }

  public void stop() {
    if (mServer != null) {
      mServer.stop(0);
      mServer = null;
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      Map<String, String> form = new HashMap<>();
      parse(ex.getRequestURI().getRawQuery(), form);
      parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
      String path = ex.getRequestURI().getPath();
      if (path.equals("/App/Login")) {
        login(ex, form);
      } else if (path.equals("/App/InstallationsAsJson")) {
        JSONObject user = userForToken(form.get("token"));
        JSONArray list = user == null ? new JSONArray() : user.getJSONArray("installations");
        send(ex, 200, "application/json", list.toString());
      } else if (path.equals("/App/InstallationDetailsForToken")) {
        JSONObject inst = installation(userForToken(form.get("token")), form.get("installationID"));
        if (inst == null) {
          send(ex, 403, "text/html", "<html><body><h1>403 Forbidden</h1></body></html>");
        } else {
          String online = inst.getBoolean("IsOnline") ? "online" : "offline";
          send(ex, 200, "text/html", "<html><head><title>" + inst.getString("DisplayName")
              + "</title></head><body><h1>" + inst.getString("DisplayName") + "</h1><p>Installation "
              + inst.getString("InstallationID") + " (" + inst.getString("CommonName") + "), "
              + online + "</p></body></html>");
        }
      } else {
        send(ex, 404, "text/plain", "not found");
      }
    } catch (Exception e) {
      send(ex, 500, "text/plain", String.valueOf(e));
    }
  }

  private void login(HttpExchange ex, Map<String, String> form) throws Exception {
    String name = form.getOrDefault("UserName", "");
    String password = form.getOrDefault("Password", "");
    JSONObject user = null;
    for (int i = 0; i < mUsers.length(); i++) {
      JSONObject u = mUsers.getJSONObject(i);
      if (u.getString("email").equalsIgnoreCase(name) && u.getString("password").equals(password)) {
        user = u;
      }
    }
    JSONObject out = new JSONObject();
    out.put("UserName", name);
    out.put("Password", password);
    out.put("Token", user == null ? "" : token(user.getString("email")));
    out.put("Success", user == null ? "0" : "1");
    out.put("ErrorMessage", user == null ? "Benutzername oder Passwort falsch" : "");
    send(ex, 200, "application/json", out.toString());
  }

  private static JSONObject installation(JSONObject user, String id) throws Exception {
    if (user == null || id == null) {
      return null;
    }
    JSONArray list = user.getJSONArray("installations");
    for (int i = 0; i < list.length(); i++) {
      if (list.getJSONObject(i).getString("InstallationID").equals(id)) {
        return list.getJSONObject(i);
      }
    }
    return null;
  }

  private static SimpleDateFormat utc() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f;
  }

  private String token(String email) throws Exception {
    JSONObject payload = new JSONObject();
    payload.put("sub", email);
    payload.put("exp", utc().format(new Date(System.currentTimeMillis() + mTokenSeconds * 1000)));
    String body = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
        + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
    return body + "." + b64(sign(body));
  }

  /** The user of a token with a good signature and an "exp" still ahead, otherwise null. */
  private JSONObject userForToken(String token) {
    try {
      String[] parts = token.split("\\.");
      if (parts.length != 3 || !MessageDigest.isEqual(Base64.getUrlDecoder().decode(parts[2]),
          sign(parts[0] + "." + parts[1]))) {
        return null;
      }
      JSONObject payload = new JSONObject(
          new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
      if (!utc().parse(payload.getString("exp")).after(new Date())) {
        return null;
      }
      for (int i = 0; i < mUsers.length(); i++) {
        if (mUsers.getJSONObject(i).getString("email").equals(payload.getString("sub"))) {
          return mUsers.getJSONObject(i);
        }
      }
    } catch (Exception e) {
      // malformed token
    }
    return null;
  }

  private byte[] sign(String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(mSecret, "HmacSHA256"));
    return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
  }

  private static String b64(byte[] b) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  private static void parse(String s, Map<String, String> into) {
    if (s == null || s.isEmpty()) {
      return;
    }
    for (String pair : s.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
  }

  private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    ex.sendResponseHeaders(code, b.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(b);
    }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
    long seconds = args.length > 1 ? Long.parseLong(args[1]) : 3600;
    new PortalServer(port, seconds).start();
    System.out.println("portal on http://127.0.0.1:" + port + "/, tokens valid " + seconds + " s");
  }
}
