/*
 * Boots the MIDlet in a headless emulator with file-backed record stores, then acts as a user. It
 * finds screens by polling the current Displayable and fires commands by calling that screen's own
 * listener. Displayable's command list and listener are reached by reflection, so the assertions
 * see the commands a user could pick. Every wait gives up after ten seconds, reporting the title
 * of the screen it found and, for an alert, its text.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs mREPORTER under MicroEmulator's Headless, record stores kept in target/home, and drives it as a user. */
class Phone {

  /** Forgets every record store, as on a phone where mREPORTER was never started. */
  static void reset() {
    // Deleting the emulator's folder under user.home removes the record stores of every earlier
    // run.
    delete(new File(System.getProperty("user.home"), ".microemulator"));
  }

  /**
   * Deletes depth first, since File.delete fails on a folder that still has children; a missing
   * path gives null children and is just skipped.
   */
  private static void delete(File file) {
    File[] children = file.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    file.delete();
  }

  static mREPORTER start() {
    // The MIDlet that Headless started is taken from MIDletBridge, and the call returns only after
    // some screen is current.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "mREPORTER"});
    mREPORTER midlet = (mREPORTER) MIDletBridge.getCurrentMIDlet();
    await(midlet, d -> d != null);
    return midlet;
  }

  static void stop(mREPORTER midlet) {
    // Calls destroyApp directly, so the timer is cancelled and the player released, then
    // notifyDestroyed.
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
  }

  static Displayable current(mREPORTER midlet) {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits up to ten seconds for the current screen to match. */
  static Displayable await(mREPORTER midlet, Predicate<Displayable> test) {
    // Polls every 50 ms until the test matches or the ten-second limit has passed.
    long end = System.currentTimeMillis() + 10000;
    while (!test.test(current(midlet))) {
      if (System.currentTimeMillis() > end) {
        Displayable d = current(midlet);
        throw new AssertionError("screen not reached; current: " + (d == null ? null : d.getTitle())
            + (d instanceof Alert ? ": " + ((Alert) d).getString() : ""));
      }
      sleep(50);
    }
    return current(midlet);
  }

  static Displayable awaitTitle(mREPORTER midlet, String title) {
    return await(midlet, d -> d != null && title.equals(d.getTitle()));
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  static List<String> commands(Displayable d) {
    List<String> labels = new ArrayList<String>();
    for (Object c : (List<?>) call(d, "getCommands")) {
      labels.add(((Command) c).getLabel());
    }
    return labels;
  }

  static void assertCommands(Displayable d, String... labels) {
    assertEquals(new TreeSet<String>(Arrays.asList(labels)), new TreeSet<String>(commands(d)));
  }

  /** Selects the command with this label on the current screen. */
  static void command(mREPORTER midlet, String label) {
    command(current(midlet), label);
  }

  /**
   * Calls commandAction on the screen's listener on the test's own thread. Only the first command
   * with this label is fired, and an unknown label fails with the labels actually present.
   */
  static void command(Displayable d, String label) {
    for (Object c : (List<?>) call(d, "getCommands")) {
      if (((Command) c).getLabel().equals(label)) {
        ((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d.getTitle() + ": " + commands(d));
  }

  static void awaitAlert(mREPORTER midlet, String title, String message) {
    await(midlet, d -> d instanceof Alert && title.equals(d.getTitle()) && message.equals(((Alert) d).getString()));
  }

  /**
   * Looks the method up as declared on Displayable and makes it accessible; any failure becomes an
   * AssertionError.
   */
  private static Object call(Displayable d, String name) {
    try {
      Method method = Displayable.class.getDeclaredMethod(name);
      method.setAccessible(true);
      return method.invoke(d);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
