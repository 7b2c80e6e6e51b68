/*
 * Checks registration against a licence server that refuses every request. A card number and an
 * empty one must each leave the refusal text in the connection's key, store the key derived from
 * the site code on the phone, and return to the Register form. It also pins the site-code, key and
 * padding rules with fixed examples.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Registration, against the licence server stand-in that always refuses, and the rules it rests on. */
public class RegistrationTest extends ServerTest {

  @Test
  public void registerIsRefusedAndTheRegistrationFormComesBack() throws Exception {
    Phone.command(midlet, "Register");
    Form form = (Form) Phone.awaitTitle(midlet, "Register");
    // The site code is cut from the text of the form's first item and must be exactly 21 digits.
    String siteCode = ((StringItem) form.get(0)).getText().substring("Site Code : ".length());
    assertTrue(siteCode, siteCode.matches("[0-9]{21}"));
    Field connection = mREPORTER.class.getDeclaredField("regConnection");
    connection.setAccessible(true);
    PostConnection registration = (PostConnection) connection.get(midlet);

    for (String scratchCard : new String[] {"12345678", ""}) {
      // key is cleared before each try, so the wait below ends only on a fresh answer, after at
      // most about ten seconds.
      registration.key = null;
      ((TextField) form.get(1)).setString(scratchCard);
      Phone.command(form, "Register");
      for (int i = 0; i < 100 && registration.key == null; i++) {
        Phone.sleep(100);
      }
      assertEquals("Registration refused", registration.key);
      assertEquals(KeyCode.generateKey(siteCode), RMS_data.getInstance().get_StoreKey());
      Phone.awaitTitle(midlet, "Register");
    }
  }

  @Test
  public void siteCodeAndKeyRules() {
    PostConnection connection = new PostConnection(midlet);
    //digits 2+4 = 3+5 = 8; digits 6+8 = 7+9 = 16, whose digits sum to 7
    assertEquals("123456789012345678987", connection.genSiteCode("1234567890123456789"));
    //digits at 0, 4, 8, ...: 1+5+9+3+7+2 = 27, checksum 7 added to each other digit
    assertEquals("901345789123568", KeyCode.generateKey("123456789012345678912"));
    //random numbers shorter than 19 digits still give 19
    assertEquals(19, connection.discard(12345L).length());
    assertEquals(19, connection.discard(-12345L).length());
  }
}
