/*
 * Shows a live camera preview on a canvas through a Mobile Media API player and lets the user
 * connect, disconnect, switch preview size and leave, passing each action to the owning mREPORTER
 * midlet. initCamera must run first because it builds the player, the VideoControl and the
 * commands. When a camera call fails, text is left in showmsg1 and showmsg2 for paint to draw over
 * a yellow background. start and stop follow the canvas being shown or hidden, getSnapshot takes a
 * JPEG from the running preview, and connectCommand and disconnectCommand keep the static
 * isConnected flag and the command set in step.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class CameraCanvas extends Canvas implements CommandListener {

  /**
   * Receives every action this canvas does not handle itself, such as connecting, event naming,
   * leaving and camera errors.
   */
  private final mREPORTER midlet;

  private Command cmdConnect = null;
  private Command cmdDisconnect = null;
  private Command cmdExit = null;
  private Command cmdChangeMode = null;
  private Command cmdBack = null;
  private Command cmdEventName = null;
  private Command cmdGetLastPostedImage = null;

  //boolean variable for mode current mode true:small false:full screen
  private boolean boolMode;


  private Player player = null;
  private VideoControl videoControl = null;

  /**
   * Set by start and cleared by stop, so stop only touches the player after start has run.
   */
  private boolean active = false;
  private String showmsg1 = null;
  private String showmsg2 = null;

  //snapshot parameter region
  private static String cameraImageSize = null;
  /**
   * Static, so every instance shares it; the constructor, Back and Exit reset it, and keyPressed
   * reads it to avoid connecting twice.
   */
  public static boolean isConnected = false;

  private Item item = null;

  public CameraCanvas(mREPORTER midlet) {
    boolMode = false; //off small
    isConnected = false;
    this.midlet = midlet;
    // Both accepted settings map to the same 160 by 120 JPEG request; for any other size setting
    // the static field keeps its earlier value, which is null if no instance set it before.
    if (mREPORTER.imageSize.equals(ConstantCodes.DEFAULT_IMAGE_SIZE)) {
      cameraImageSize = "encoding=jpeg&width=160&height=120";
    } else if (mREPORTER.imageSize.equals("default")) {
      cameraImageSize = "encoding=jpeg&width=160&height=120";
    }
    setTitle("REPORTER");
    setCommandListener(this);
  }

  public boolean initCamera() {

    System.out.println("Here in initCamera() of CameraCanvas class");

    boolean startStatus = true;

    try {
      // Create video player.
      player = Manager.createPlayer("capture://video");
      // The player must be realized before getControl can return the VideoControl.
      player.realize();

      // Get actual control
      videoControl = (VideoControl) player.getControl("VideoControl");

      // If unable to get video control, just fail.
      if (videoControl == null) {
        System.out.println("Video control is NULL ");
        startStatus = false;
        // The player is released and the messages are left for paint; no commands are added on
        // this path, so the command fields stay null.
        discardPlayer();
        showmsg1 = "Unsupported : ";
        showmsg2 = "Can't get video control";

      } else {
        // Initialize the video control.
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        // Make the Video component fill the screen, then
        // position and resize it within those constraints.
        // getWidth() and getHeight() should now get correct screen size.
        videoControl.setDisplayLocation(2, 2);
        // The 2 pixel offset and the 4 pixel reduction leave an even 2 pixel frame, e.g. a 240 by
        // 320 canvas gives a 236 by 316 preview at (2, 2).
        videoControl.setDisplaySize(this.getWidth() - 4, this.getHeight() - 4);

        // Disconnect is created here but only added when connectCommand runs.
        cmdConnect = new Command("Connect", Command.SCREEN, 1);
        cmdDisconnect = new Command("Disconnect", Command.SCREEN, 1);
        cmdEventName = new Command("Event Name", Command.SCREEN, 2);
        cmdChangeMode = new Command("Change Mode", Command.SCREEN, 3);
        cmdBack = new Command("Back", Command.BACK, 4);
        cmdExit = new Command("Exit", Command.EXIT, 5);
        cmdGetLastPostedImage = new Command("Get Last Image", Command.SCREEN, 4);
        addCommand(cmdConnect);
        addCommand(cmdEventName);
        addCommand(cmdChangeMode);
        addCommand(cmdBack);
        addCommand(cmdExit);
        addCommand(cmdGetLastPostedImage);

        repaint();
      }
    } catch (IOException ioe) {
      System.out.println("IO Exception occurred during creating player and getting control for video control");
      startStatus = false;

      discardPlayer();

      showmsg1 = "IOException : (in constructor)";
      showmsg2 = ioe.getMessage();

      ioe.printStackTrace();
    } catch (MediaException me) {
      System.out.println("Media Exception occurred during creating player and getting control for video control");
      startStatus = false;

      discardPlayer();

      showmsg1 = "Your mobile device does not have camera\n OR \nYour mobile device does not allow to access camera resource";
      showmsg2 = "";

      me.printStackTrace();

    } catch (SecurityException se) {
      System.out.println("Security Exception occurred during creating player and getting control for video control");
      startStatus = false;

      discardPlayer();

      showmsg1 = "SecurityException : (in constructor)";
      showmsg2 = se.getMessage();

      se.printStackTrace();

    } catch (Exception e) {
      System.out.println("Exception Here" + e);
    }

    return startStatus;
  }

  // Discard all media in preparation for exit
  public void discardPlayer() {
    // A second call finds player null and only clears videoControl again.
    if (player != null) {
      // Resources are freed before close, and the field is nulled so start, stop and getSnapshot
      // treat the camera as gone.
      player.deallocate();
      player.close();
      player = null;
    }

    videoControl = null;

  }

  // Paint fills background in case camera is not available
  public void paint(Graphics g) {
    g.setColor(0xffff00);
    g.fillRect(0, 0, getWidth(), getHeight());

    // The second message line is placed one font height below the first.
    if (showmsg1 != null) {
      g.setColor(0x00);
      g.drawString(showmsg1, 1, 1, Graphics.TOP | Graphics.LEFT);
      g.drawString(showmsg2, 1, 1 + g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
    }
  }

  // Start video player only when canvas is in foreground.
  public synchronized void start() {
    // prefetch and start bring the player to the started state before the preview is made visible;
    // active is set even when one of these calls throws.
    if (player != null) {
      try {
        player.prefetch();
        player.start();
        videoControl.setVisible(true);
      } catch (MediaException me) {
        showmsg1 = "Media Exception : (in start method)";
        showmsg2 = me.getMessage();

        me.printStackTrace();
      } catch (SecurityException se) {
        showmsg1 = "SecurityException : (in start method)";
        showmsg2 = se.getMessage();

        se.printStackTrace();
      }

      active = true;
    }
  }

  // Stop video player when canvas is hidden
  public synchronized void stop() {
    // Only a player that start has activated is stopped, so hiding a canvas that never started
    // does nothing.
    if (player != null && active) {
      try {
        videoControl.setVisible(false);
        player.stop();

      } catch (MediaException me) {

        showmsg1 = "MediaException : (in stop method)";
        showmsg2 = me.getMessage();

        me.printStackTrace();
      }

      active = false;
    }
  }

  public void commandAction(Command c, Displayable s) {

    if (c == cmdDisconnect) {
      disconnectCommand("Disconnected by user");
    } else if (c == cmdConnect) {
      connectCommand();
    } else if (c == cmdEventName) {
      midlet.cameraCanvasEventName();
    } else if (c == cmdChangeMode) {
      changeMode();
    } else if (c == cmdBack) {
      // Back and Exit clear the connection flag and release the camera before the midlet changes
      // screen.
      isConnected = false;
      discardPlayer();
      midlet.cameraCanvasBack();
    } else if (c == cmdExit) {
      isConnected = false;
      discardPlayer();
      midlet.cameraCanvasExit();
    } else if (c == cmdGetLastPostedImage) {
      midlet.cameraCanvasGetLastPostedImage();
    }

  }

  public void keyPressed(int key) {

    int action = getGameAction(key);

    switch (action) {
      case Canvas.FIRE: {
        // When already connected the fire key is ignored, so the command swap in connectCommand
        // does not run twice.
        if (!isConnected) {
          connectCommand();
        }
        break;
      }
    }
  }

  public void connectCommand() {
    isConnected = true;
    // Disconnect replaces Connect, and Get Last Image and Back are removed, so while connected the
    // user can only disconnect, name the event, change mode or exit.
    addCommand(cmdDisconnect);
    removeCommand(cmdConnect);
    removeCommand(cmdGetLastPostedImage);
    removeCommand(cmdBack);

    midlet.cameraCanvasConnect();
  }

  public void disconnectCommand(String reason) {
    isConnected = false;
    // The midlet is told first, then the pre-connect command set is restored.
    midlet.disconnect(reason);
    addCommand(cmdConnect);
    addCommand(cmdGetLastPostedImage);
    removeCommand(cmdDisconnect);
    addCommand(cmdBack);
  }

  /**
   * Synchronized like start and stop, so a snapshot does not overlap with them on this canvas.
   * Returns the JPEG bytes, or null when the player is missing or capture fails, and in both
   * failure cases the midlet's cameraError receives a message.
   */
  public synchronized byte[] getSnapshot() {

    byte[] jpegImg = null;

    if (player != null) {

      try {
        System.out.println("HERE IN getSnapshot() with image size : " + cameraImageSize);
        // Uses the encoding string chosen in the constructor.
        jpegImg = videoControl.getSnapshot(cameraImageSize);
        System.out.println("jpegImg length in getSnapShot() : " + jpegImg.length);

      } catch (MediaException me) {
        System.out.println("Media Exception in getSnapshot()" + me.getMessage());

        showmsg1 = "MediaException : (in takesnapshot method)";
        showmsg2 = me.getMessage();
        midlet.cameraError(me.getMessage());
        me.printStackTrace();
      } catch (Exception ex) {

        ex.printStackTrace();
        System.out.println("EXCEPTION OCCURRED IN getSnapshot : " + ex);

        showmsg1 = "Exception : (in takesnapshot method)";
        showmsg2 = ex.getMessage();
        midlet.cameraError(ex.getMessage());
      }
    } else {
      System.out.println("Error, Player object is null");
      midlet.cameraError("Player object is null");
    }

    return jpegImg;
  }

  private void changeMode() {
    try {
      // boolMode true means the small preview is showing, so this branch restores the full-size
      // frame.
      if (boolMode) {
        //switch to full screen mode
        videoControl.setDisplayLocation(2, 2);
        videoControl.setDisplaySize(this.getWidth() - 4, this.getHeight() - 4);// to prevent border frame
        repaint();
        boolMode = false;
      } else {
        //switch to small mode
        videoControl.setDisplayLocation(25, 5);
        videoControl.setDisplaySize(this.getWidth() - 60, this.getHeight() - 10);
        repaint();
        boolMode = true;
      }


    } catch (Exception e) {
      e.printStackTrace();
      // Any failure here, including videoControl being null after a failed initCamera, releases
      // the camera and leaves the message for paint.
      discardPlayer();
      showmsg1 = "MediaException : changing mode)";
      showmsg2 = e.getMessage();
    }
  }
}
