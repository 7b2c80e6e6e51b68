/*
 * Runs a phone MIDlet that loads six settings from a record store at start, then shows either the
 * main form or the registration form. Commands on its own forms go through commandAction, and the
 * camera view and network helpers call back into the public methods in the two marked groups.
 * Screen changes stay in this class, while capturing and HTTP work happen in CameraCanvas and
 * PostConnection. After a login reports success, a Timer takes a snapshot every delay seconds and
 * hands each non-null one to a new PostConnection. stopTimer runs before any new schedule and on
 * exit, so at most one timer is kept.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The mREPORTER MIDlet: main form, settings, camera view, posting of snapshots and registration.
 */
public class mREPORTER extends MIDlet implements CommandListener {

  //settings read by PostConnection and CameraCanvas
  public String serverPath = null;
  public String userName = null;
  public String password = null;
  public String cameraID = null;
  public String eventName = null;
  public String scn = null;
  /**
   * Static, unlike the other settings, so it keeps its value across MIDlet instances in one VM
   * until setSettings overwrites it at the next start or save.
   */
  public static String imageSize = ConstantCodes.DEFAULT_IMAGE_SIZE;
  //delay in seconds between two snapshots
  public String delay = null;

  private Display display = null;
  private CameraCanvas cameraCanvas = null;
  private Timer timer = null;
  /**
   * Created once with the registration form; its siteCode is both shown there and used to build
   * the key stored on Register, so the two always match.
   */
  private PostConnection regConnection = null;

  private Form frmMain = null;
  private Form frmSettings = null;
  private Form frmEventName = null;
  private Form regForm = null;
  /**
   * Seven fields in the order setSettings expects, with delay added at index 6; the Save branch
   * reads them back by that index.
   */
  private TextField[] settingFields = null;
  private TextField txtEventName = null;
  private TextField txtScratchCard = null;

  private Command cmdStartCamera = new Command("Start Camera", Command.SCREEN, 1);
  private Command cmdSettings = new Command("Settings", Command.SCREEN, 2);
  private Command cmdTestConnection = new Command("Test Connection", Command.SCREEN, 3);
  private Command cmdTestCamera = new Command("Test Camera", Command.SCREEN, 4);
  private Command cmdRegister = new Command("Register", Command.SCREEN, 5);
  private Command cmdExit = new Command("Exit", Command.EXIT, 6);
  private Command cmdSave = new Command("Save", Command.OK, 1);
  private Command cmdOk = new Command("OK", Command.OK, 1);
  private Command cmdBack = new Command("Back", Command.BACK, 2);

  public void startApp() {
    // A second startApp after pauseApp only restarts the camera view, because a non-null display
    // means setup already ran and settings are not reread.
    if (display != null) {
      if (cameraCanvas != null) {
        cameraCanvas.start();
      }
      return;
    }
    display = Display.getDisplay(this);
    // These defaults stay when the settings store has no records; otherwise record i+1 replaces
    // values[i], since RMS record IDs start at 1.
    String[] values = {ConstantCodes.DEFAULT_SERVER, ConstantCodes.DEFAULT_USERNAME, ConstantCodes.DEFAULT_PASSWORD,
        ConstantCodes.DEFAULT_CAMERA_ID, ConstantCodes.DEFAULT_EVENTNAME, ConstantCodes.DEFAULT_IMAGE_SIZE};
    if (RMS_data.getInstance().getRecords(ConstantCodes.RECORDSTORE_SETTINGS_NAME) > 0) {
      try {
        RecordStore rs = RecordStore.openRecordStore(ConstantCodes.RECORDSTORE_SETTINGS_NAME, false);
        for (int i = 0; i < values.length; i++) {
          byte[] data = rs.getRecord(i + 1);
          // A null record gives an empty string rather than null.
          values[i] = data == null ? "" : new String(data);
        }
        rs.closeRecordStore();
      } catch (RecordStoreException e) {
        System.out.println("Settings not read : " + e);
      }
    }
    setSettings(values);
    // Delay is kept by RMS_data apart from the six settings, and a null from it falls back to the
    // default.
    delay = RMS_data.getInstance().getTime();
    if (delay == null) {
      delay = ConstantCodes.DEFAULT_DELAY;
    }

    //demo period: three days from the first start
    Demo demo = new Demo();
    // When check_demo returns false, the registration form is shown first instead of the main
    // form.
    if (!demo.check_demo()) {
      display.setCurrent(get_regForm());
    } else {
      display.setCurrent(get_frmMain());
    }
    //number of starts, checked once the form is shown so that its alert stays on screen
    display.callSerially(new Runnable() {
      public void run() {
        new DemoVersion(mREPORTER.this, 10, "Your demo version has expired.\nPlease register mREPORTER").verify();
      }
    });
  }

  /**
   * Only the camera is stopped here; a running posting timer keeps its schedule while paused.
   */
  public void pauseApp() {
    if (cameraCanvas != null) {
      cameraCanvas.stop();
    }
  }

  /**
   * Cancels the timer before releasing the player, so no further scheduled snapshot starts
   * afterwards.
   */
  public void destroyApp(boolean unconditional) {
    stopTimer();
    if (cameraCanvas != null) {
      cameraCanvas.discardPlayer();
    }
  }

  /**
   * Reads values by position: 0 server, 1 user, 2 password, 3 camera, 4 event, 5 image size; any
   * later entry, such as the delay at 6 from the settings form, is ignored here.
   */
  private void setSettings(String[] values) {
    serverPath = values[0];
    userName = values[1];
    password = values[2];
    cameraID = values[3];
    eventName = values[4];
    imageSize = values[5];
  }

  /**
   * Writes the six settings as records 1 to 6, replacing records that exist and appending the
   * rest. In a new store every i is at or past getNumRecords, so all six are added and get IDs 1
   * to 6, which is what startApp reads.
   */
  private void saveSettings() {
    String[] values = {serverPath, userName, password, cameraID, eventName, imageSize};
    try {
      RecordStore rs = RecordStore.openRecordStore(ConstantCodes.RECORDSTORE_SETTINGS_NAME, true);
      for (int i = 0; i < values.length; i++) {
        byte[] data = values[i].getBytes();
        if (i < rs.getNumRecords()) {
          rs.setRecord(i + 1, data, 0, data.length);
        } else {
          rs.addRecord(data, 0, data.length);
        }
      }
      rs.closeRecordStore();
    } catch (RecordStoreException e) {
      System.out.println("Settings not saved : " + e);
    }
    // Delay goes through RMS_data rather than this store, and startApp reads it back with getTime.
    RMS_data.getInstance().storeData(delay);
  }

  /**
   * Builds the main form once; later calls return that same instance.
   */
  public Form get_frmMain() {
    if (frmMain == null) {
      frmMain = new Form("mREPORTER");
      frmMain.append("Live camera reporting\nStart Camera and Connect to post images to the server");
      frmMain.addCommand(cmdStartCamera);
      frmMain.addCommand(cmdSettings);
      frmMain.addCommand(cmdTestConnection);
      frmMain.addCommand(cmdTestCamera);
      frmMain.addCommand(cmdRegister);
      frmMain.addCommand(cmdExit);
      frmMain.setCommandListener(this);
    }
    return frmMain;
  }

  /**
   * The fields are created only once, but every call refills them from the current settings, so
   * edits left by Back without Save are gone on the next visit.
   */
  private Form get_frmSettings() {
    if (frmSettings == null) {
      frmSettings = new Form("Settings");
      settingFields = new TextField[] {
          new TextField("Server Path", "", 200, TextField.URL),
          new TextField("User Name", "", 50, TextField.ANY),
          new TextField("Password", "", 50, TextField.PASSWORD),
          new TextField("Camera ID", "", 20, TextField.ANY),
          new TextField("Event Name", "", 50, TextField.ANY),
          new TextField("Image Size", "", 20, TextField.ANY),
          new TextField("Delay (seconds)", "", 5, TextField.NUMERIC)};
      for (int i = 0; i < settingFields.length; i++) {
        frmSettings.append(settingFields[i]);
      }
      frmSettings.addCommand(cmdSave);
      frmSettings.addCommand(cmdBack);
      frmSettings.setCommandListener(this);
    }
    // Same order as settingFields, with delay last at index 6.
    String[] values = {serverPath, userName, password, cameraID, eventName, imageSize, delay};
    for (int i = 0; i < values.length; i++) {
      settingFields[i].setString(values[i]);
    }
    return frmSettings;
  }

  /**
   * The PostConnection made here is kept in regConnection, and the Register branch of
   * commandAction uses only that one.
   */
  public Form get_regForm() {
    if (regForm == null) {
      regConnection = new PostConnection(this);
      regForm = new Form("Register");
      regForm.append("Site Code : " + regConnection.siteCode);
      txtScratchCard = new TextField("Scratch Card No.", "", 30, TextField.NUMERIC);
      regForm.append(txtScratchCard);
      regForm.addCommand(cmdRegister);
      regForm.addCommand(cmdExit);
      regForm.setCommandListener(this);
    }
    return regForm;
  }

  /**
   * Branch order matters. Back from the settings form is matched before the general Back/OK case,
   * which returns to the camera view. Register on the registration form is matched before the
   * Register that opens that form.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == cmdExit) {
      destroyApp(true);
      notifyDestroyed();
    } else if (c == cmdStartCamera) {
      // A new canvas is made on every Start Camera, and the canvas callbacks below use whichever
      // one is current.
      cameraCanvas = new CameraCanvas(this);
      if (cameraCanvas.initCamera()) {
        display.setCurrent(cameraCanvas);
        cameraCanvas.start();
      } else {
        showAlert("Start Camera", ConstantCodes.START_CAMERA_FAIL_MSG, get_frmMain());
      }
    } else if (c == cmdTestCamera) {
      // This canvas is only initialised to report success or failure, then its player is
      // discarded; it is never shown.
      CameraCanvas canvas = new CameraCanvas(this);
      showAlert("Test Camera", canvas.initCamera() ? ConstantCodes.TEST_CAMERA_SUCCESS_MSG
          : ConstantCodes.START_CAMERA_FAIL_MSG, get_frmMain());
      canvas.discardPlayer();
    } else if (c == cmdTestConnection) {
      new PostConnection(this).testConnection();
    } else if (c == cmdSettings) {
      display.setCurrent(get_frmSettings());
    } else if (c == cmdSave) {
      // values has seven entries. setSettings takes the first six, and delay is taken separately
      // from index 6 before saving.
      String[] values = new String[settingFields.length];
      for (int i = 0; i < values.length; i++) {
        values[i] = settingFields[i].getString();
      }
      setSettings(values);
      delay = values[6];
      saveSettings();
      display.setCurrent(get_frmMain());
    } else if (c == cmdBack && d == frmSettings) {
      display.setCurrent(get_frmMain());
    } else if (c == cmdBack || c == cmdOk) {
      if (c == cmdOk) {
        eventName = txtEventName.getString();
      }
      display.setCurrent(cameraCanvas);
    } else if (c == cmdRegister && d == regForm) {
      scn = txtScratchCard.getString();
      // The key is derived from the site code and stored before the request goes out, so it is
      // kept whatever the server answers.
      RMS_data.getInstance().storeKey(KeyCode.generateKey(regConnection.siteCode));
      regConnection.register();
    } else if (c == cmdRegister) {
      display.setCurrent(get_regForm());
    }
  }

  /**
   * A FOREVER timeout keeps the alert until it is dismissed; the display then moves to next.
   */
  private void showAlert(String title, String msg, Displayable next) {
    Alert alert = new Alert(title, msg, null, null);
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert, next);
  }

  /**
   * Nulling timer lets this be called again, from loginResponse, disconnect or destroyApp, without
   * effect.
   */
  private void stopTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /********* called by CameraCanvas ************/
  public void cameraCanvasBack() {
    display.setCurrent(get_frmMain());
  }

  public void cameraCanvasExit() {
    destroyApp(true);
    notifyDestroyed();
  }

  public void cameraCanvasEventName() {
    if (frmEventName == null) {
      frmEventName = new Form("Event Name");
      txtEventName = new TextField("Event Name", "", 50, TextField.ANY);
      frmEventName.append(txtEventName);
      frmEventName.addCommand(cmdOk);
      frmEventName.setCommandListener(this);
    }
    txtEventName.setString(eventName);
    display.setCurrent(frmEventName);
  }

  public void cameraCanvasConnect() {
    new PostConnection(this).login();
  }

  public void cameraCanvasGetLastPostedImage() {
    new PostConnection(this).getLastPostedImage();
  }

  /**
   * msg reaches only the console and disconnectCommand; the alert always shows the fixed camera
   * error text and returns to the camera view.
   */
  public void cameraError(String msg) {
    System.out.println("Camera error : " + msg);
    cameraCanvas.disconnectCommand(msg);
    showAlert(ConstantCodes.CAMERA_ERROR_TITLE, ConstantCodes.CAMERA_ERROR_MSG, cameraCanvas);
  }

  /**
   * Stopping the timer ends snapshot posting; the given reason, for example the user's disconnect,
   * is shown over the camera view.
   */
  public void disconnect(String reason) {
    stopTimer();
    showAlert("Disconnected", reason, cameraCanvas);
  }

  /********* called by PostConnection ************/
  public void testConnectionResponse(boolean flag) {
    if (flag) {
      showAlert("Test Connection", "\nSuccessful\n\nThe server answered", get_frmMain());
    } else {
      showAlert(ConstantCodes.CONNECTION_ERROR_TITLE, ConstantCodes.CONNECTION_ERROR_MSG, get_frmMain());
    }
  }

  /**
   * Runs when a login answer arrives, and may find the user already disconnected, in which case
   * the answer is dropped and no timer starts.
   */
  public void loginResponse(int code) {
    if (!CameraCanvas.isConnected) {
      return; // disconnected by the user while the login was under way
    }
    // Codes are checked in turn. Success starts posting, each known refusal gives its own
    // disconnect message, and any other code gets the unknown-error message.
    if (code == ConstantCodes.USER_LOGIN_SUCCESS_CODE) {
      // Any earlier timer is cancelled first, so a second successful login never leaves two tasks
      // posting.
      stopTimer();
      // delay holds seconds as text: "4" gives 4000 ms. The first snapshot comes one period after
      // login, not at once.
      long period = Integer.parseInt(delay) * 1000L;
      timer = new Timer();
      timer.schedule(new TimerTask() {
        public void run() {
          // Runs on the Timer's thread, not the UI thread. A null snapshot skips that round, and
          // the next tick tries again.
          byte[] image = cameraCanvas.getSnapshot();
          if (image != null) {
            new PostConnection(mREPORTER.this).postData(image);
          }
        }
      }, period, period);
    } else if (code == ConstantCodes.USER_LOGIN_FAIL_CODE) {
      cameraCanvas.disconnectCommand(ConstantCodes.USER_LOGIN_FAIL_MSG);
    } else if (code == ConstantCodes.INVALID_CAMERA_ID_CODE) {
      cameraCanvas.disconnectCommand(ConstantCodes.INVALID_CAMERA_ID_MSG);
    } else if (code == ConstantCodes.NO_MORE_SPACE_CODE) {
      cameraCanvas.disconnectCommand(ConstantCodes.NO_MORE_SPACE_MSG);
    } else {
      cameraCanvas.disconnectCommand(ConstantCodes.UNKNOWN_LOGIN_ERROR_MSG);
    }
  }

  /**
   * The canvas is told to disconnect only if it is still connected, but the alert is shown either
   * way and returns to the camera view.
   */
  public void connectionError(String msg) {
    System.out.println("Connection error : " + msg);
    if (CameraCanvas.isConnected) {
      cameraCanvas.disconnectCommand(msg);
    }
    showAlert(ConstantCodes.CONNECTION_ERROR_TITLE, ConstantCodes.CONNECTION_ERROR_MSG, cameraCanvas);
  }

  /**
   * A null or empty answer means nothing is stored for this camera and event. Otherwise the bytes
   * are decoded by Image.createImage onto a new form each time, and its Back leads through
   * commandAction to the camera view.
   */
  public void getLastPostedImageResponse(byte[] image) {
    if (image == null || image.length == 0) {
      showAlert("Last Image", "No image has been posted yet", cameraCanvas);
      return;
    }
    Form form = new Form("Last Image");
    form.append(Image.createImage(image, 0, image.length));
    form.addCommand(cmdBack);
    form.setCommandListener(this);
    display.setCurrent(form);
  }
}
