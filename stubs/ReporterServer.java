/*
 * Replaces the reporter server (servlets MReporterServlet and ControllerServlet) that mREPORTER posts to:
 * checks logins against the accounts file, stores the posted images and gives back the last one.
 * It also serves the licence server stand-in (LicensingServer). Listens on 127.0.0.1:8180.
 * Usage: java ReporterServer [accounts file, default stubs/accounts]
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReporterServer {

  private static class Account {
    String password;
    List<String> cameraIDs;
    int quota;
    int stored;
  }

  private final Map<String, Account> accounts = new HashMap<String, Account>();
  private final Map<String, byte[]> lastImages = new HashMap<String, byte[]>();

  public static void main(String[] args) throws IOException {
    start(args.length > 0 ? args[0] : "stubs/accounts");
    System.out.println("Reporter server on 127.0.0.1:8180");
  }

  /** Each line of the accounts file: user name, password, camera IDs (comma separated), quota of images. */
  public static HttpServer start(String accountsFile) throws IOException {
    final ReporterServer reporter = new ReporterServer();
    BufferedReader in = new BufferedReader(new FileReader(accountsFile));
    for (String line; (line = in.readLine()) != null; ) {
      String[] fields = line.trim().split("\\s+");
      if (fields.length == 4 && !line.startsWith("#")) {
        Account account = new Account();
        account.password = fields[1];
        account.cameraIDs = Arrays.asList(fields[2].split(","));
        account.quota = Integer.parseInt(fields[3]);
        reporter.accounts.put(fields[0].toLowerCase(), account);
      }
    }
    in.close();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8180), 0);
    server.createContext("/mreporter/servlet/ControllerServlet", exchange -> reporter.login(exchange));
    server.createContext("/mreporter/servlet/MReporterServlet", exchange -> reporter.mreporter(exchange));
    server.createContext("/automaticlicensing/LicensingServlet", new LicensingServer());
    server.start();
    return server;
  }

  private void login(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<String, String>();
    for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
      String[] nameValue = pair.split("=", 2);
      query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
    }
    int code;
    synchronized (this) {
      Account account = accounts.get(query.get("c_strUsername"));
      if (!"USER_LOGIN_ACTION".equals(query.get("c_strActionMode"))) {
        code = 0;
      } else if (account == null || !account.password.equals(query.get("c_strPassword"))) {
        code = 2;
      } else if (!account.cameraIDs.contains(query.get("c_strCameraID"))) {
        code = 3;
      } else if (account.stored >= account.quota) {
        code = 4;
      } else {
        code = 1;
      }
    }
    exchange.sendResponseHeaders(200, 4);
    DataOutputStream out = new DataOutputStream(exchange.getResponseBody());
    out.writeInt(code);
    out.close();
  }

  private void mreporter(HttpExchange exchange) throws IOException {
    String action = exchange.getRequestHeaders().getFirst("c_strActionMode");
    String user = exchange.getRequestHeaders().getFirst("c_strUsername");
    String camera = exchange.getRequestHeaders().getFirst("c_strCameraID");
    String event = exchange.getRequestHeaders().getFirst("c_strEventName");
    String key = user + "/" + camera + "/" + event;
    byte[] body = new byte[0];
    synchronized (this) {
      if ("POST_DATA_ACTION".equals(action) && accounts.containsKey(user)) {
        byte[] image = readAll(exchange.getRequestBody());
        lastImages.put(key, image);
        accounts.get(user).stored++;
        System.out.println("posted: user " + user + ", camera " + camera + ", event " + event + ", " + image.length + " bytes");
      } else if ("GET_LAST_POSTED_IMAGE_ACTION".equals(action)) {
        body = lastImages.getOrDefault(key, body);
      } else if (!"TEST_CONNECTION_ACTION".equals(action)) {
        exchange.sendResponseHeaders(400, -1);
        exchange.close();
        return;
      }
    }
    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
