import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import com.sun.net.httpserver.HttpServer;

/** Each test starts the reporter server replacement (with the licence stand-in) and mREPORTER on its main form. */
public abstract class ServerTest {

  protected HttpServer server;
  protected mREPORTER midlet;

  @Before
  public void startServerAndPhone() throws IOException {
    // Stores are cleared and the server is started before the phone, so each test starts with
    // defaults.
    Phone.reset();
    server = ReporterServer.start("stubs/accounts");
    midlet = Phone.start();
    Phone.awaitTitle(midlet, "mREPORTER");
  }

  @After
  public void stop() {
    Phone.stop(midlet);
    server.stop(0);
  }
}
