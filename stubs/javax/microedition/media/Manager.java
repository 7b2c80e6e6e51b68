/*
 * Stand-in for the phone camera: shadows MicroEmulator's Manager, whose createPlayer has no camera.
 * "capture://video" gives the stand-in camera; anything else a MediaException.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

  public static Player createPlayer(String locator) throws IOException, MediaException {
    if ("capture://video".equals(locator)) {
      return new CameraPlayer();
    }
    throw new MediaException("No player for " + locator);
  }
}
