/*
 * Drives the camera view against a local reporter server and checks what it stores. Each test
 * starts the camera with a one-second delay. It then connects, disconnects, changes the event name
 * or fetches the last image, and reads the server's last image for the user's camera 1 over HTTP.
 * Posting is checked by polling, because snapshots are sent from the timer thread one delay after
 * login.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** What reaches the reporter server, run against its replacement in stubs/. */
public class ReporterTest extends ServerTest {

  private CameraCanvas canvas;

  @Before
  public void startCamera() {
    // With delay "1", loginResponse schedules a snapshot every 1000 ms, so awaitPosted's
    // ten-second limit is ample.
    midlet.delay = "1";
    Phone.command(midlet, "Start Camera");
    canvas = (CameraCanvas) Phone.await(midlet, d -> d instanceof CameraCanvas);
  }

  /** What the server keeps as the last image of the user's camera 1 for this event; empty when none. */
  private byte[] lastPosted(String event) throws IOException {
    // Parameters go as request headers, which is how the server's MReporterServlet handler reads
    // them.
    HttpURLConnection connection =
        (HttpURLConnection) new URL("http://127.0.0.1:8180/mreporter/servlet/MReporterServlet").openConnection();
    connection.setRequestProperty("c_strActionMode", "GET_LAST_POSTED_IMAGE_ACTION");
    connection.setRequestProperty("c_strUsername", midlet.userName);
    connection.setRequestProperty("c_strCameraID", "1");
    connection.setRequestProperty("c_strEventName", event);
    return ReporterServer.readAll(connection.getInputStream());
  }

  private byte[] awaitPosted(String event) throws IOException {
    // Polls up to 100 times at 100 ms, about ten seconds, until an image is stored.
    for (int i = 0; i < 100 && lastPosted(event).length == 0; i++) {
      Phone.sleep(100);
    }
    return lastPosted(event);
  }

  @Test
  public void testConnectionAnswersOrFails() {
    Phone.command(midlet, "Back");
    Phone.awaitTitle(midlet, "mREPORTER");
    Phone.command(midlet, "Test Connection");
    Phone.awaitAlert(midlet, "Test Connection", "\nSuccessful\n\nThe server answered");
    // With a server path no one answers, Test Connection must give the connection error alert.
    midlet.serverPath = "http://reporter-server.example:8180/elsewhere";
    Phone.command(midlet.get_frmMain(), "Test Connection");
    Phone.awaitAlert(midlet, ConstantCodes.CONNECTION_ERROR_TITLE, ConstantCodes.CONNECTION_ERROR_MSG);
  }

  @Test
  public void connectPostsJpegSnapshotsUntilDisconnect() throws IOException {
    Phone.command(midlet, "Connect");
    // While connected, Back and Get Last Image are removed from the canvas.
    Phone.assertCommands(canvas, "Disconnect", "Event Name", "Change Mode", "Exit");
    byte[] first = awaitPosted("default");
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(first));
    assertEquals(160, image.getWidth());
    // With a one-second period, 1.5 s later a newer snapshot must have replaced the first.
    Phone.sleep(1500);
    assertFalse(Arrays.equals(first, lastPosted("default")));

    Phone.command(midlet, "Disconnect");
    Phone.awaitAlert(midlet, "Disconnected", "Disconnected by user");
    Phone.assertCommands(canvas, "Connect", "Event Name", "Change Mode", "Back", "Get Last Image", "Exit");
    // The 500 ms pause lets a post already under way land; after that, the stored image must stop
    // changing.
    Phone.sleep(500);
    byte[] last = lastPosted("default");
    Phone.sleep(1500);
    assertArrayEquals(last, lastPosted("default"));

    // Connect then Disconnect at once: the login answer arrives after the disconnect,
    // loginResponse drops it, no timer starts and nothing new is stored.
    Phone.command(canvas, "Connect");
    Phone.command(canvas, "Disconnect");
    Phone.sleep(2500);
    assertArrayEquals(last, lastPosted("default"));
  }

  @Test
  public void loginSendsReservedCharactersAsTyped() throws IOException {
    midlet.userName = "reporter";
    // A password holding &, + and = must still log in, so it has to reach the server encoded and
    // be decoded back unchanged.
    midlet.password = "p&ss+1=2";
    Phone.command(canvas, "Connect");
    assertTrue(awaitPosted("default").length > 0);
  }

  @Test
  public void refusedLoginsDisconnect() {
    midlet.password = "wrong";
    Phone.command(canvas, "Connect");
    Phone.awaitAlert(midlet, "Disconnected", ConstantCodes.USER_LOGIN_FAIL_MSG);

    // Each refused login must give its own disconnect message: wrong password, a camera ID the
    // account lacks, then an account refused for lack of space.
    midlet.password = "guest";
    midlet.cameraID = "9";
    // Pressing FIRE on the canvas must also start a login, like the Connect command.
    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    Phone.awaitAlert(midlet, "Disconnected", ConstantCodes.INVALID_CAMERA_ID_MSG);

    midlet.userName = "full";
    midlet.password = "full";
    midlet.cameraID = "1";
    Phone.command(canvas, "Connect");
    Phone.awaitAlert(midlet, "Disconnected", ConstantCodes.NO_MORE_SPACE_MSG);
    assertFalse(CameraCanvas.isConnected);
    Phone.assertCommands(canvas, "Connect", "Event Name", "Change Mode", "Back", "Get Last Image", "Exit");
  }

  @Test
  public void noServerGivesConnectionErrorAndDisconnects() {
    // With the server stopped, Connect must give the connection error and leave the canvas
    // disconnected with its full command set.
    server.stop(0);
    Phone.command(canvas, "Connect");
    Phone.awaitAlert(midlet, ConstantCodes.CONNECTION_ERROR_TITLE, ConstantCodes.CONNECTION_ERROR_MSG);
    assertFalse(CameraCanvas.isConnected);
    Phone.assertCommands(canvas, "Connect", "Event Name", "Change Mode", "Back", "Get Last Image", "Exit");
  }

  @Test
  public void eventNameChangesWhereImagesAreStored() throws IOException {
    Phone.command(canvas, "Event Name");
    Form form = (Form) Phone.awaitTitle(midlet, "Event Name");
    ((TextField) form.get(0)).setString("match");
    Phone.command(form, "OK");
    Phone.await(midlet, d -> d == canvas);
    Phone.command(canvas, "Connect");
    assertTrue(awaitPosted("match").length > 0);
    Phone.command(canvas, "Disconnect");
    // Images went only under the event match, so nothing is stored under default.
    assertEquals(0, lastPosted("default").length);

    // An empty event name must post under default again.
    Phone.command(canvas, "Event Name");
    ((TextField) form.get(0)).setString("");
    Phone.command(form, "OK");
    Phone.command(canvas, "Connect");
    assertTrue(awaitPosted("default").length > 0);
  }

  @Test
  public void getLastImageShowsTheLastPostedOrAMessage() throws IOException {
    Phone.command(canvas, "Get Last Image");
    Phone.awaitAlert(midlet, "Last Image", "No image has been posted yet");

    Phone.command(canvas, "Connect");
    awaitPosted("default");
    Phone.command(canvas, "Disconnect");
    // The pause lets a last post land, so posted is final before Get Last Image.
    Phone.sleep(300);
    byte[] posted = lastPosted("default");
    Phone.command(canvas, "Get Last Image");
    Form form = (Form) Phone.await(midlet, d -> d instanceof Form && "Last Image".equals(d.getTitle()));
    assertEquals(160, ((ImageItem) form.get(0)).getImage().getWidth());
    // Fetching the last image must not change what the server holds.
    assertArrayEquals(posted, lastPosted("default"));
    Phone.command(form, "Back");
    Phone.await(midlet, d -> d == canvas);
  }

  @Test
  public void loginAndLastImageAskedTogetherBothRun() throws IOException {
    Phone.command(canvas, "Connect");
    // Asked right after Connect, while the login may still be pending; both answers must come
    // through.
    midlet.cameraCanvasGetLastPostedImage();
    Phone.awaitAlert(midlet, "Last Image", "No image has been posted yet");
    assertTrue(awaitPosted("default").length > 0);
  }

  @Test
  public void failedSnapshotShowsCameraErrorAndDisconnects() {
    Phone.command(canvas, "Connect");
    // Discarding the player under the running timer must bring the camera error alert and leave
    // the canvas disconnected.
    canvas.discardPlayer();
    Phone.awaitAlert(midlet, ConstantCodes.CAMERA_ERROR_TITLE, ConstantCodes.CAMERA_ERROR_MSG);
    assertFalse(CameraCanvas.isConnected);
  }
}
