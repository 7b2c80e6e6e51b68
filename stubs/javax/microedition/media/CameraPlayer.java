/*
 * Stand-in for the phone camera: a Player and its VideoControl. It keeps the display location
 * and size it is given, and each snapshot is a new JPEG frame of the asked size with its number drawn in.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

/**
 * A fake camera whose lifecycle calls do nothing and whose getState always gives REALIZED, unlike
 * MMAPI, where a Player changes state.
 */
class CameraPlayer implements Player, VideoControl {

  private int x, y, width = 160, height = 120;
  private int frames = 0;

  public Control getControl(String type) {
    // Only the short name matches here, while MMAPI also accepts the fully qualified control name.
    return "VideoControl".equals(type) ? this : null;
  }

  public Control[] getControls() {
    return new Control[] {this};
  }

  public Object initDisplayMode(int mode, Object arg) {
    return null;
  }

  public void setDisplayLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setDisplaySize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getDisplayWidth() {
    return width;
  }

  public int getDisplayHeight() {
    return height;
  }

  public byte[] getSnapshot(String imageType) throws MediaException {
    int w = 160, h = 120;
    if (imageType != null) {
      // A type lacking width or height throws IllegalArgumentException here rather than
      // MediaException.
      w = Integer.parseInt(parameter(imageType, "width"));
      h = Integer.parseInt(parameter(imageType, "height"));
    }
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(0x336699));
    g.fillRect(0, 0, w, h);
    g.setColor(Color.WHITE);
    g.drawString("frame " + (++frames), 4, h / 2);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "jpeg", out);
    } catch (IOException e) {
      throw new MediaException(e.toString());
    }
    return out.toByteArray();
  }

  private static String parameter(String imageType, String name) {
    for (String pair : imageType.split("&")) {
      if (pair.startsWith(name + "=")) {
        return pair.substring(name.length() + 1);
      }
    }
    throw new IllegalArgumentException("No " + name + " in " + imageType);
  }

  public void setVisible(boolean visible) {
  }

  public void realize() {
  }

  public void prefetch() {
  }

  public void start() {
  }

  public void stop() {
  }

  public void deallocate() {
  }

  public void close() {
  }

  public long setMediaTime(long now) {
    return 0;
  }

  public long getMediaTime() {
    return 0;
  }

  public int getState() {
    return REALIZED;
  }

  public long getDuration() {
    return TIME_UNKNOWN;
  }

  public String getContentType() {
    return "video";
  }

  public void setLoopCount(int count) {
  }

  public void addPlayerListener(PlayerListener listener) {
  }

  public void removePlayerListener(PlayerListener listener) {
  }
}
