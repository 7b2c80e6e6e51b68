/**
 * Holds shared names, defaults, result codes and user-facing messages used when talking to the
 * reporting server and when setting up the camera. The string keys ending in _PARAMETER are
 * request parameter names, and the _ACTION strings are values for the action mode. Integer login
 * results are listed next to the messages that explain the failures.
 */
public class ConstantCodes {

  public static final String RECORDSTORE_SETTINGS_NAME = "settings";

  /********* login related constants ************/
  public static final String DEFAULT_SERVER = "http://reporter-server.example:8180/mreporter";
  /**
   * Both servlet paths begin with a slash, so they can follow a server address that has no
   * trailing slash.
   */
  public static final String MREPORTER_SERVLET_PATH = "/servlet/MReporterServlet";
  public static final String LOGIN_SERVLET_PATH = "/servlet/ControllerServlet";

  public static final String ACTION_MODE_PARAMETER = "c_strActionMode";
  public static final String REQUEST_ORIGIN_PARAMETER = "c_strReqOrgMode";
  public static final String REQUEST_FROM_MOBILE = "REQUEST_FROM_MOBILE";
  public static final String USER_NAME_REQUEST_PARAMETER = "c_strUsername";
  public static final String PASSWORD_REQUEST_PARAMETER = "c_strPassword";
  public static final String CAMERAID_REQUEST_PARAMETER = "c_strCameraID";
  public static final String EVENT_NAME_REQUEST_PARAMETER = "c_strEventName";
  public static final String TEST_CONNECTION_ACTION = "TEST_CONNECTION_ACTION";
  public static final String USER_LOGIN_ACTION = "USER_LOGIN_ACTION";
  public static final String POST_DATA_ACTION = "POST_DATA_ACTION";
  public static final String DEFAULT_USERNAME = "guest";
  public static final String DEFAULT_PASSWORD = "guest";
  public static final String DEFAULT_DELAY = "15";
  public static final String DEFAULT_CAMERA_ID = "1";
  public static final String DEFAULT_EVENTNAME = "default";
  /**
   * CameraCanvas compares the stored image size setting with this value, and a match selects a 160
   * by 120 JPEG snapshot rather than these dimensions.
   */
  public static final String DEFAULT_IMAGE_SIZE = "250*200";
  public static final String REGISTER = "REGISTER";


  /**
   * Login results run from 1 to 4; codes 2, 3 and 4 each have a message below, and success needs
   * none.
   */
  public static final int USER_LOGIN_SUCCESS_CODE = 1;
  public static final int USER_LOGIN_FAIL_CODE = 2;
  public static final int INVALID_CAMERA_ID_CODE = 3;
  public static final int NO_MORE_SPACE_CODE = 4;

  public static final int PER_MEMORY = 10;

  public static final String USER_LOGIN_FAIL_MSG = "Login to server is failed \n Please verify your User Name / Password in Setting";
  public static final String INVALID_CAMERA_ID_MSG = "Invaid camera ID \n Please verify your camera ID in setting";
  public static final String NO_MORE_SPACE_MSG = "You have not more space available on server\n Please see your A/c status for more detail";
  public static final String UNKNOWN_LOGIN_ERROR_MSG = "Unknown error occurred during login process \n Please verify your settings";

  /**
   * The leading newlines put a blank line before the status word.
   */
  public static final String TEST_CAMERA_SUCCESS_MSG = "\nSuccessful\n\nCamera test OK";
  /**
   * Ends with the same device text that CameraCanvas shows when creating the player throws a
   * MediaException.
   */
  public static final String START_CAMERA_FAIL_MSG = "\nFailed\n\nYour mobile device does not have camera\n OR \nYour mobile device does not allow to access camera resource";


  /** Connection constants * */
  public static final String CONNECTION_ERROR_TITLE = "Connection Failed";
  public static final String CONNECTION_ERROR_MSG = "There is some problem during connection !\n Please verify :\n 1. Your GPRS is working properly or not? \n 2. Proper Server Path in Settings \n 3. Otherwise Server may be down";

  public static final String CAMERA_ERROR_TITLE = "Camera Error";
  public static final String CAMERA_ERROR_MSG = "Problem during capturing image from camera; \nPlease be select proper image size from settings";


  /**
   * Action value for fetching the most recently posted image, in the same form as the other action
   * strings above.
   */
  public static final String GET_LAST_POSTED_IMAGE_ACTION = "GET_LAST_POSTED_IMAGE_ACTION";

}
