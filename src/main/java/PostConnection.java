/*
 * Runs the app's HTTP requests to its server on a background thread and hands each result back to
 * the midlet. The constructor copies the server path and user settings from the midlet and also
 * derives a registration site code from a random number. Each public starter method stores an
 * action name and starts a thread on this object, and run() branches on that name to do test
 * connection, login, image upload, last-image download or registration. Every branch ends in
 * close(), which releases the shared connection and streams.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public class PostConnection extends Thread {

	private mREPORTER midlet = null;
	private byte[] imageBytes = null;
	private String serverPath = null;
	private String userName = null;
	private String password = null;
	private String cameraID = null;
	private String eventName = null;
	
	/**
	 * These three are shared between run() and close(); each branch assigns what it opens here so
	 * the finally block can release it.
	 */
	private HttpConnection httpConnection = null;
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	/**
	 * Set by the starter method just before the thread starts; run() reads it to pick its branch,
	 * so a second starter call on the same object before run() reads it changes which request is
	 * made.
	 */
	private String action = null;
	private String URL = null;
	//Registration variables
	Random generator = null;
	public long rand_key;
	String temp = null;
	String siteCode = null;
	String key = null;
	boolean flag;
	

	/**
	 * Settings are copied once, so later changes on the midlet are not seen by this object; a null
	 * midlet.userName makes toLowerCase() throw NullPointerException here.
	 */
	public PostConnection(mREPORTER midlet) {
		this.midlet = midlet;
		serverPath = midlet.serverPath;
		userName = midlet.userName.toLowerCase();
		password = midlet.password;
		cameraID = midlet.cameraID;
		eventName = midlet.eventName;
		generator = new Random();
		generator.setSeed(System.currentTimeMillis());
		// The random key and the site code built from it are fixed per instance, so every
		// register() on the same object sends the same site code.
		rand_key  = generator.nextLong();
		temp = discard(rand_key);
		siteCode = genSiteCode(temp);
		System.out.println("HEre");
	}
	/**
	 * Returns exactly 19 digit characters: the sign is dropped and short values are right-padded
	 * with zeros, e.g. -1234567890123456789 gives "1234567890123456789" and 42 gives
	 * "4200000000000000000".
	 */
	public String discard(long key)
	{
		String rd_key = Long.toString(key) + "0000000000000000000";
		if(rd_key.startsWith("-"))
			rd_key = rd_key.substring(1,20);
		else
			rd_key = rd_key.substring(0,19);
		return rd_key;
	}
	/**
	 * Expects at least 9 digit characters, as discard() returns; a non-digit at an indexed spot
	 * makes parseInt throw NumberFormatException.
	 */
	public String genSiteCode(String rd_key)
	{
		int ans1 =0,ans2=0;
		
		// Takes the digits at indexes 2, 4, 6 and 8.
		int first = Integer.parseInt(rd_key.substring(2,3));
		int second= Integer.parseInt(rd_key.substring(4,5));
		int third = Integer.parseInt(rd_key.substring(6,7));
		int four = Integer.parseInt(rd_key.substring(8,9));
		// Each sum is at most 18, so its digit sum below is a single digit from 0 to 9.
		first = first + second;
		second = third + four;
		System.out.println("Answer 1=>"+first);
		//Finding ans1
		if(first >=10)
		{
			while(first>0)
			{
			ans1 += (first % 10);
			first = first /10;
			}
		}
		else
			ans1 = first;
		//Finding ans2
		if(second >=10)
		{
			while(second>0)
			{
			ans2 += (second % 10);
			second = second /10;
			}
		}
		else
			ans2 = second;
		// String concatenation appends both digits, so a 19-character input yields 21 characters;
		// e.g. "1234567890123456789" gives 3+5=8 and 7+9=16→1+6=7, so "123456789012345678987".
		rd_key = rd_key + ans1+ans2;
		return rd_key;
		
	}
	/** Percent-encodes a value typed by the user for the query string of a request URL */
	public String encode(String value) throws IOException {
		byte[] bytes = value.getBytes("UTF-8");
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns negative Java bytes into 0 to 255 so the range checks and
			// hex formatting work.
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z')
					|| (b >= '0' && b <= '9') || "-_.*".indexOf(b) != -1) {
				encoded.append((char) b);
			} else {
				// Adding 0x100 forces three hex digits so substring(1) keeps two with a leading
				// zero, e.g. a space (0x20) becomes "%20" and 0xE9 becomes "%e9"; a space is never
				// written as '+'.
				encoded.append('%').append(Integer.toHexString(0x100 + b).substring(1));
			}
		}
		return encoded.toString();
	}
	/**
	 * The object is a Thread but is passed as a Runnable to a new Thread, so run() executes on
	 * that new thread and this method returns at once.
	 */
	public void testConnection() {
		System.out.println("here in test connection  : ");
		action = ConstantCodes.TEST_CONNECTION_ACTION;
		new Thread(this).start();
	}

	public void login() {
		System.out.println("here in login()");
		action = ConstantCodes.USER_LOGIN_ACTION;
		new Thread(this).start();
	}

	public void postData(byte[] imageByte) {
		imageBytes = imageByte;
		System.out.println("here in postData() : " + imageByte.length);
		action = ConstantCodes.POST_DATA_ACTION;
		new Thread(this).start();
	}

	public void getLastPostedImage() {
		System.out.println("Here in lastPostedImage() of PostConnection class");
		action = ConstantCodes.GET_LAST_POSTED_IMAGE_ACTION;
		new Thread(this).start();
	}

	public void register() {
		System.out.println("Register=");
		action = "REGISTER";
		new Thread(this).start();
		System.out.println("Here");
	}
	
	/**
	 * The password is masked in this log line, and any action value matching no branch makes run()
	 * do nothing.
	 */
	public void run() {
		System.out.println("MIDLET PARAMS : serverPath : userName : "
				+ "password : cameraID : eventName : " + serverPath + " : "
				+ userName + " : " + "****" + " : " + cameraID + " : "
				+ eventName);

		if (action != null && action.equals(ConstantCodes.TEST_CONNECTION_ACTION)) {
			System.out
					.println("here in PostConnection run() for TEST_CONNECTION_ACTION");

			boolean flag = false;

			try {
				String strUrl = serverPath + ConstantCodes.MREPORTER_SERVLET_PATH;
				System.out.println("URL FOR TEST_CONNECTION : " + strUrl);
				httpConnection = (HttpConnection) Connector.open(strUrl);
				httpConnection.setRequestProperty(ConstantCodes.ACTION_MODE_PARAMETER,
						action);

				// Asking for the response code is what sends the request; only HTTP 200 counts as
				// success.
				int nCode = httpConnection.getResponseCode();
				String nMessage = httpConnection.getResponseMessage();

				System.out.println("CODE : " + nCode + " : MESSAGE : "
						+ nMessage);

				if (nCode == HttpConnection.HTTP_OK) {
					flag = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out
						.println("IO Exception during Test connection : "
								+ e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exception during test connection : "
						+ e.getMessage());
			} finally {
				close();
				// In finally, so the midlet always gets a result, false on any exception or
				// non-200 code.
				midlet.testConnectionResponse(flag);
			}
		}

		else if (action != null && action.equals(ConstantCodes.USER_LOGIN_ACTION)) {
			System.out
					.println("here in PostConnection run() for USER_LOGIN_ACTION");
			int nCode = 0;
			
			try {
				// Login parameters travel in the query string of a POST with no body, each
				// user-supplied value percent-encoded.
				String strReqParameters = "?" + ConstantCodes.ACTION_MODE_PARAMETER + "="
						+ ConstantCodes.USER_LOGIN_ACTION;
				strReqParameters += "&" + ConstantCodes.REQUEST_ORIGIN_PARAMETER + "=" + ConstantCodes.REQUEST_FROM_MOBILE;

				strReqParameters += "&"
						+ ConstantCodes.USER_NAME_REQUEST_PARAMETER + "=" + encode(userName);
				strReqParameters += "&" + ConstantCodes.PASSWORD_REQUEST_PARAMETER + "="
						+ encode(password);
				strReqParameters += "&" + ConstantCodes.CAMERAID_REQUEST_PARAMETER + "="
						+ encode(cameraID);

				String strUrl = serverPath + ConstantCodes.LOGIN_SERVLET_PATH
						+ strReqParameters;
				// the request URL carries the password, so only its base is logged
				System.out.println("URL FOR LOGIN : " + serverPath
						+ ConstantCodes.LOGIN_SERVLET_PATH);

				httpConnection = (HttpConnection) Connector.open(strUrl,
						Connector.READ_WRITE);
				httpConnection.setRequestMethod(HttpConnection.POST);

				nCode = httpConnection.getResponseCode();
				String nMessage = httpConnection.getResponseMessage();

				System.out.println("CODE : " + nCode + " : MESSAGE : "
						+ nMessage);

				if (nCode == HttpConnection.HTTP_OK) {
					dis = httpConnection.openDataInputStream();
					// A 200 response body must start with a four-byte big-endian int, which is
					// passed on unread; fewer bytes make readInt throw, reported through
					// connectionError.
					int userLoginResponse = dis.readInt();
					
					System.out.println("Login to server was : "
							+ userLoginResponse);
					midlet.loginResponse(userLoginResponse);
				} else {
					midlet.connectionError("Invalid response code : " + nCode
							+ " : " + nMessage);
				}

			} catch (IOException e) {
				e.printStackTrace();
				System.out
						.println("IOException occured during login : "
								+ e);
				midlet.connectionError(e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				System.out
						.println("Eeception occurred during login : "
								+ e.getMessage());
				midlet.connectionError(e.getMessage());
			} finally {
				close();
			}
		}
		else if (action != null && action.equals(ConstantCodes.POST_DATA_ACTION)) {

			System.out
					.println("here in PostConnection run() for POST_DATA : imageByte length is : "
							+ imageBytes.length);
			try {
				// Upload metadata goes in request headers and the body is the raw image bytes.
				URL = serverPath + ConstantCodes.MREPORTER_SERVLET_PATH;
				System.out.println("URL FOR POST_DATA : " + URL);
				httpConnection = (HttpConnection) Connector.open(URL,
						Connector.READ_WRITE);
				httpConnection.setRequestMethod(HttpConnection.POST);

				httpConnection.setRequestProperty(ConstantCodes.ACTION_MODE_PARAMETER,
						action);
				httpConnection.setRequestProperty(ConstantCodes.USER_NAME_REQUEST_PARAMETER,
						userName);
				// An empty or null event name is replaced by the default and kept in the field, so
				// later requests on this object use the default too.
				if (eventName == null || eventName.equals("")) {
					eventName = ConstantCodes.DEFAULT_EVENTNAME;
				}
				httpConnection.setRequestProperty(ConstantCodes.EVENT_NAME_REQUEST_PARAMETER,
						eventName);
				httpConnection.setRequestProperty(ConstantCodes.CAMERAID_REQUEST_PARAMETER,
						cameraID);
				dos = httpConnection.openDataOutputStream();
				for (int i = 0; i < imageBytes.length; i++) {
					dos.writeByte(imageBytes[i]);
				}
				dos.flush();
				dos.close();
				// Reading the response code completes the request after the body is written; the
				// code itself is not checked and success is not reported to the midlet.
				httpConnection.getResponseCode();
			} catch (IOException e) {
				e.printStackTrace();
				System.out
						.println("IOException occured during posing data : "
								+ e.getMessage());
				// Only an IOException triggers this midlet callback; other exceptions are just
				// logged.
				midlet.cameraCanvasConnect();
				
			} catch (Exception e) {
				e.printStackTrace();
				System.out
						.println("Exception occurred during posting data : "
								+ e.getMessage());
			} finally {
				close();
			}

		}
		else if (action != null
				&& action.equals(ConstantCodes.GET_LAST_POSTED_IMAGE_ACTION)) {
			System.out
					.println("here in PostConnection run() for GET_LAST_POSTED_IMAGE_ACTION");
			int nByte = 0;
			
			try {

				URL = serverPath + ConstantCodes.MREPORTER_SERVLET_PATH;
				System.out.println("URL FOR POST_DATA : " + URL);
				httpConnection = (HttpConnection) Connector.open(URL,
						Connector.READ_WRITE);
				httpConnection.setRequestMethod(HttpConnection.POST);

				httpConnection.setRequestProperty(ConstantCodes.ACTION_MODE_PARAMETER,
						action);
				httpConnection.setRequestProperty(ConstantCodes.USER_NAME_REQUEST_PARAMETER,
						userName);
				if (eventName == null || eventName.equals("")) {
					eventName = ConstantCodes.DEFAULT_EVENTNAME;
				}
				httpConnection.setRequestProperty(ConstantCodes.EVENT_NAME_REQUEST_PARAMETER,
						eventName);
				httpConnection.setRequestProperty(ConstantCodes.CAMERAID_REQUEST_PARAMETER,
						cameraID);

				dis = httpConnection.openDataInputStream();

				// Reads the whole response byte by byte until end of stream; 250000 is only the
				// buffer's starting capacity and it grows for larger images.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(250000);

				while ((nByte = dis.read()) != -1) {
					bos.write(nByte);
				}

				// This local array shadows the imageBytes field, so the downloaded image does not
				// replace the last uploaded one.
				byte[] imageBytes = bos.toByteArray();
				System.out.println("Got file size : " + imageBytes.length);

				if (bos != null) {
					bos.close();
				}

				midlet.getLastPostedImageResponse(imageBytes);
			}

			catch (IOException e) {
				e.printStackTrace();
				System.out
						.println("IOException occured during getting last image data : "
								+ e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				System.out
						.println("Eeception occurred during getting last image data : "
								+ e.getMessage());
			} finally {
				close();
			}
		}

		else if (action != null && action.equals("REGISTER")) 
			{
			System.out.println("In RUn");
			try{	
				System.out.println("Data="+siteCode);
				System.out.println("Scn="+midlet.scn);
				// Sends the generated site code and the midlet's scn value to the licensing
				// servlet.
				String strPostUrl = "http://licensing.example:8180/automaticlicensing/LicensingServlet?UserName=USERNAME&Password=PASSWORD"+"&SiteCode="+siteCode+"&ScratchCard="+midlet.scn;
				System.out.println("URL=>"+strPostUrl);
				    httpConnection = (HttpConnection)
				        Connector.open(strPostUrl,Connector.READ_WRITE);
				    httpConnection.setRequestMethod(HttpConnection.POST);

			  InputStream inputstream = httpConnection.openInputStream();
			
				    String x = httpConnection.getResponseMessage();
				    System.out.println("REsponse Message="+x);
		// getLength() returns -1 when the server gives no content length, in which case the stream
		// is read to its end instead.
		int length = (int) httpConnection.getLength();
			String str;
		
		if (length != -1) {
			byte incomingData[] = new byte[length];
			inputstream.read(incomingData);
			str = new String(incomingData);
		} else {
			
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = inputstream.read()) != -1) {
				bytestream.write(ch);
			}
			str = new String(bytestream.toByteArray());
			bytestream.close();
		}
		System.out.println("Registeration Key=>"+str);
		// The key is the text between "<html>" and "</html>"; 6 skips the opening tag, and if
		// either tag is missing, substring throws and the catch below only prints it.
		key = str.substring(str.indexOf("<html>")+6,str.indexOf("</html>"));
	    key = key.trim();
	    System.out.println("KEy="+key);
	    String temp = RMS_data.getInstance().get_StoreKey();//careful ,this method can return a null value
	    System.out.print("Value="+temp);
	    // Registration succeeds only when the returned key equals the one stored on the device; a
	    // null stored key always leads to the failure branch.
	    if(key.equals(temp))
	    {
			System.out.println("Registered successfully");
			Alert alert = new Alert("Confirmation","Registered Successfully",null,null);
			alert.setTimeout(2500);
			Display.getDisplay(midlet).setCurrent(alert);
			Display.getDisplay(midlet).setCurrent(midlet.get_frmMain());
	    }
	    else
	    {
	    	System.out.println("Registeration failed");
	    	Alert alert1 = new Alert("Warning","Registeration failed, please register again",null,null);
			alert1.setTimeout(2500);
			Display.getDisplay(midlet).setCurrent(alert1);
			Display.getDisplay(midlet).setCurrent(midlet.get_regForm());
	    }
				}
	catch(Exception e)
    {
		System.out.println("Exception="+e);
    }
	
	finally {
		close();
	}
		}
	}//end of run()
	

	/**
	 * Closes the connection first, then any input and output streams; the fields are not cleared
	 * afterwards.
	 */
	public void close() {
		try {
			if (httpConnection != null) {
				httpConnection.close();
			}
			if (dis != null) {
				dis.close();
			}
			if (dos != null) {
				dos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out
					.println("Error occured during closing streams : "
							+ e.getMessage());
		}
	}// end of close()

}
