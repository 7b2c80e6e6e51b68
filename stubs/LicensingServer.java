/*
 * Licence server stand-in that always refuses: every answer to mREPORTER's registration
 * is an <html>...</html> page with no key in it. It never works a key out.
 */
import java.io.IOException;
import java.io.OutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class LicensingServer implements HttpHandler {

  public void handle(HttpExchange exchange) throws IOException {
    exchange.getRequestBody().close();
    byte[] page = "<html>Registration refused</html>".getBytes("UTF-8");
    exchange.sendResponseHeaders(200, page.length);
    OutputStream out = exchange.getResponseBody();
    out.write(page);
    out.close();
    System.out.println("licence request refused: " + exchange.getRequestURI().getPath());
  }
}
