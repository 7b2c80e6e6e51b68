/*
 * Starts the MIDlet in the emulator with empty record stores before each test and drives it only
 * through its screens and commands. The tests check the defaults, the settings round trip across a
 * restart, the camera test, the camera view's commands and snapshots, and the end of the trial. No
 * server runs here, so only behaviour on the phone is covered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What runs on the phone alone: start, settings, camera view, trial. */
public class MReporterTest {

  private mREPORTER midlet;

  /**
   * Phone.reset wipes the emulator's record stores, so each test begins as a first start with
   * default settings.
   */
  @Before
  public void startFresh() {
    Phone.reset();
    midlet = Phone.start();
  }

  @After
  public void stop() {
    Phone.stop(midlet);
  }

  @Test
  public void startShowsMainFormWithDefaults() {
    Form main = (Form) Phone.awaitTitle(midlet, "mREPORTER");
    Phone.assertCommands(main, "Start Camera", "Settings", "Test Connection", "Test Camera", "Register", "Exit");
    assertEquals(ConstantCodes.DEFAULT_SERVER, midlet.serverPath);
    assertEquals(ConstantCodes.DEFAULT_USERNAME, midlet.userName);
    assertEquals(ConstantCodes.DEFAULT_DELAY, midlet.delay);
  }

  @Test
  public void settingsSavedAreReadBackAtNextStart() {
    Phone.awaitTitle(midlet, "mREPORTER");
    Phone.command(midlet, "Settings");
    Form settings = (Form) Phone.awaitTitle(midlet, "Settings");
    String[] defaults = {ConstantCodes.DEFAULT_SERVER, ConstantCodes.DEFAULT_USERNAME, ConstantCodes.DEFAULT_PASSWORD,
        ConstantCodes.DEFAULT_CAMERA_ID, ConstantCodes.DEFAULT_EVENTNAME, ConstantCodes.DEFAULT_IMAGE_SIZE,
        ConstantCodes.DEFAULT_DELAY};
    // The event name is set empty, and it must come back as an empty string after the restart like
    // the other edited values.
    String[] edited = {"http://example.org/r", "alice", "secret", "7", "", "default", "4"};
    for (int i = 0; i < defaults.length; i++) {
      assertEquals(defaults[i], ((TextField) settings.get(i)).getString());
      ((TextField) settings.get(i)).setString(edited[i]);
    }
    Phone.command(midlet, "Save");
    Phone.awaitTitle(midlet, "mREPORTER");
    // Stopping and starting again makes startApp read the stored records rather than reuse values
    // still held in memory.
    Phone.stop(midlet);

    midlet = Phone.start();
    Phone.awaitTitle(midlet, "mREPORTER");
    Phone.command(midlet, "Settings");
    settings = (Form) Phone.awaitTitle(midlet, "Settings");
    for (int i = 0; i < edited.length; i++) {
      assertEquals(edited[i], ((TextField) settings.get(i)).getString());
    }
    assertEquals("alice", midlet.userName);
    // imageSize is static, so it is read from the class, not the instance.
    assertEquals("default", mREPORTER.imageSize);
  }

  @Test
  public void testCameraSaysSuccessful() {
    Phone.awaitTitle(midlet, "mREPORTER");
    Phone.command(midlet, "Test Camera");
    Alert alert = (Alert) Phone.awaitTitle(midlet, "Test Camera");
    assertEquals(ConstantCodes.TEST_CAMERA_SUCCESS_MSG, alert.getString());
  }

  @Test
  public void cameraViewChangesModeTakesJpegSnapshotsAndGoesBack() throws Exception {
    Phone.awaitTitle(midlet, "mREPORTER");
    Phone.command(midlet, "Start Camera");
    CameraCanvas canvas = (CameraCanvas) Phone.await(midlet, d -> d instanceof CameraCanvas);
    Phone.assertCommands(canvas, "Connect", "Event Name", "Change Mode", "Back", "Get Last Image", "Exit");
    // videoControl is private in CameraCanvas, so reflection reads it to check the video's display
    // width.
    Field field = CameraCanvas.class.getDeclaredField("videoControl");
    field.setAccessible(true);
    VideoControl video = (VideoControl) field.get(canvas);
    assertEquals(canvas.getWidth() - 4, video.getDisplayWidth());
    // Change Mode toggles the video between the canvas width less 4 and less 60 pixels; two
    // presses return to the first width.
    Phone.command(midlet, "Change Mode");
    assertEquals(canvas.getWidth() - 60, video.getDisplayWidth());
    Phone.command(midlet, "Change Mode");
    assertEquals(canvas.getWidth() - 4, video.getDisplayWidth());

    // Snapshots must decode as 160 by 120 images, and two taken one after the other must differ.
    byte[] first = canvas.getSnapshot();
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(first));
    assertEquals(160, image.getWidth());
    assertEquals(120, image.getHeight());
    assertFalse(Arrays.equals(first, canvas.getSnapshot()));

    Phone.command(midlet, "Back");
    Phone.awaitTitle(midlet, "mREPORTER");
  }

  @Test
  public void trialEndsAfterThreeDaysAndAfterTheStartLimit() throws Exception {
    Phone.awaitTitle(midlet, "mREPORTER");
    // The first-start date is stored as decimal milliseconds; moving it three days back makes the
    // next start open on the Register form.
    byte[] threeDaysBack = Long.toString(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).getBytes();
    RecordStore dates = RecordStore.openRecordStore("Date Record", false);
    dates.setRecord(1, threeDaysBack, 0, threeDaysBack.length);
    dates.closeRecordStore();
    Phone.stop(midlet);
    midlet = Phone.start();
    Phone.awaitTitle(midlet, "Register");
    Phone.sleep(500); // the start count is written just after the first screen shows

    // Setting the start count to 10, the limit passed to DemoVersion in startApp, makes the next
    // start end on the expiry alert, which must stay current with only Exit.
    RecordStore starts = RecordStore.openRecordStore("rmsdemo", false);
    starts.setRecord(1, "10".getBytes(), 0, 2);
    starts.closeRecordStore();
    Phone.stop(midlet);
    midlet = Phone.start();
    Alert expired = (Alert) Phone.awaitTitle(midlet, "Demo Application Expired");
    Phone.sleep(500);
    assertEquals(expired, Phone.current(midlet));
    Phone.assertCommands(expired, "Exit");
  }
}
