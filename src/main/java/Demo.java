import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A basic Demo class to save the installation date in order to monitor the demo version
 */
public class Demo {
  /**
   * Keeps the first-run time as a decimal string of milliseconds in record 1 of "Date Record".
   */
  Date store_date;
  Date cmp_date=new Date();
  long d,c;
  String date_store;
  RecordStore rs_date;

  /** Create an instance of Demo */
  public Demo() {
    saveDate();
  }

  /**
   * Save first installation date in order to monitor the demo period
   **/
  public void saveDate()
  {
    try{ //Create the record store if needed
	   rs_date=RecordStore.openRecordStore("Date Record",true);

	   //only store the date when nothing has been saved yet
	   if(rs_date.getNumRecords()==0){
	    store_date=new Date();
	    d=store_date.getTime();

	    byte date[]=(Long.toString(d)).getBytes();
	    rs_date.addRecord(date,0,date.length);
	   }
    }catch(RecordStoreException ex){System.out.println("System error" +ex.toString());}
    finally{
	   try{
	   rs_date.closeRecordStore();
    	  }catch(RecordStoreException ex){System.out.println("System error"+ex.toString());}
    }
  }

  /** Based on the number of days since installation, decides whether the demo may still run */
  public boolean check_demo()
  {
   boolean allow=false;
   cmp_date=new Date();
    c=cmp_date.getTime();
    try
    {
	 rs_date=RecordStore.openRecordStore("Date Record",false);

	 byte date1[];
	 if(rs_date.getNumRecords() == 0 )
	   System.out.println("RecordStore Empty");
	 else
	 {
	   date1=rs_date.getRecord(1);

	   long d=Long.parseLong(new String(date1));
	   long d1=c-d;

	   // Integer division by 86,400,000 ms truncates to whole days.
	   d1=d1/(1000*60*60*24);

	   System.out.println("Difference in days:-"+d1);

	   if(d1>=3)
	   {
		allow=false;
	   }
	   else
	   {
		allow=true;
	   }
      }
   }catch(RecordStoreException rse){}
   finally{
	try{
	 rs_date.closeRecordStore();
    }catch(RecordStoreException ex){	}
  }

  return allow;
}

}
