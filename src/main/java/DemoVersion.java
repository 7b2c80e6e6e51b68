import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/***
	Limits the number of times the demo version can be started.

*Demo version functions
 Maintains a separate RecordStore holding a counter of the attempts used so far.
 The counter starts at {@link #DEFAULTCOUNTER}; once it reaches the maximum given to the
 constructor, an expiry alert is shown and the application can only be exited.
*/


public class DemoVersion {
	/**RecodStore etc*/
	private	RecordStore rsDemo;

	/**Constants*/
	private final String DEFAULTCOUNTER	="0";
	private final String RMSDEMO="rmsdemo";

	// maximum number of attempts allowed for the demo version
	private int MAXATTEMPTDEMO;

	/** Midlet instance */
	private MIDlet midlet=null;

	/**Message shown when the demo has expired */
	private String message	=	null;
	private int counter;

	/*** Command objects*/
	private Command cmdEx	=	null;

	/**
		Contructor
		@param l mobile application instance
		@param maxAttempt maximum demo allowed
		@param msg to show in case exceed the demo version
	*/
	public DemoVersion(MIDlet l,int maxAttempt,final String msg) {
		midlet	=	l;
		MAXATTEMPTDEMO		= maxAttempt;
		this.message	=	msg;
		rsDemo	=null;
		counter=0;
		cmdEx		=	new Command("Exit",Command.EXIT,1);
	}

	/**
	 * On expiry the alert is shown and has no timeout, so Exit is the only way out of it.
	 */
	public void verify() {

		getSettings();

		/**chcek demo version code area */
		if(checkDemoCounter()) {
			System.out.println("allow");
		}
		else {
			System.out.println("not allow");
			Alert a = new Alert("Demo Application Expired");
			a.setString(message);
			a.setTimeout(Alert.FOREVER);
			a.addCommand(cmdEx);
			a.setCommandListener(
					new CommandListener() {
					public void commandAction(Command c,Displayable d) {
						if ( c==cmdEx) {
							System.out.println("exit pressed");
							midlet.notifyDestroyed();
						}
					}
				}
			);
			Display.getDisplay(midlet).setCurrent(a);
		}
		/** end of demo code here **/

	}

	/** Reads the demo counter from the record store if available, otherwise stores the default counter
	 */
	private void getSettings()
	{
		try
		{
			// Opened without create, so a missing store or an unreadable record falls through to
			// writing "0" as record 1; counter then stays 0.
			rsDemo = RecordStore.openRecordStore(RMSDEMO, false);

			counter= Integer.parseInt(new String(rsDemo.getRecord(1)));
			System.out.println("Counter in get Settings() = "+counter);
			rsDemo.closeRecordStore();
		}
		catch (Exception nsru)
		{
			nsru.printStackTrace();
			System.out.println("Error in get settings : "+nsru.getMessage());
			System.out.println("-----------------first time----------");
			//if record store does not exist or something is wrong with the existing record store
			byte[] counterValue = DEFAULTCOUNTER.getBytes();
			//open record store for writing
			try {
				rsDemo = RecordStore.openRecordStore(RMSDEMO, true);
				//write the default counter
				rsDemo.addRecord(counterValue, 0, counterValue.length);
				rsDemo.closeRecordStore();
				System.out.println("-----------------first time added----------");
			} catch (Exception excp) {
				excp.printStackTrace();
				System.out.println("Error in set default settings : "+excp.getMessage());
			}
		}
	}


	/**chcek demo counter code area */
	private boolean checkDemoCounter()
	{
		System.out.println("counter in checkDemo() : "+counter);
		boolean allow	=	true;
		// The counter is incremented and written back before allowing, so a failed write still
		// allows this run.
		if(counter>=MAXATTEMPTDEMO)
		{
			allow=false;
			System.out.println("1");
		}
		else
		{
			counter++;
			String cnt= new String(""+counter);
			byte[] counterValue = cnt.getBytes();
			//open record store for writing
			try {
				rsDemo = RecordStore.openRecordStore(RMSDEMO, true);
				// Overwrites record 1, which getSettings created as the store's first record.
				rsDemo.setRecord(1,counterValue,0,counterValue.length);
				System.out.println("counter incremented, current counter is "+counter);
				rsDemo.closeRecordStore();
			} catch (Exception excp) {
				excp.printStackTrace();
				System.out.println("Error in ckeckDemoCounter : "+excp.getMessage());
			}
		}
		return allow;
	}


}
