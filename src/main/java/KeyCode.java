/**
 * The key generator class
 * This class takes the device ID as parameter and returns the key which will be useful for re-registering the application
 */
class KeyCode {


  /**
   * This method generates the key based on the DeviceId
   *
   * Every fourth digit (positions 0, 4, 8, ...) is summed, and that sum mod 10 is the checksum.
   * Each of the remaining digits is increased by the checksum mod 10 to form the key.
   */
  public static String generateKey(String code) {

    int numA[] = new int[15];
    int sNumA[] = new int[6];
    int rNumA[] = new int[15];

    String k = "";
    int i = 0;
    int j = 0;
    int r = 0;


    //sorting
    for (i = 0; i < code.length(); i++) {
      if (i % 4 == 0) {
        sNumA[j++] = Integer.parseInt(code.substring(i, i + 1));
      } else {
        rNumA[r++] = Integer.parseInt(code.substring(i, i + 1));
      }

    }
    j = 0;


    //finding the checksum
    for (i = 0; i < sNumA.length; i++) {
      j = j + sNumA[i];
    }
    int chksum = j % 10;

    //obfuscating the actual number.finally the key.
    for (i = 0; i < rNumA.length; i++) {
      numA[i] = (rNumA[i] + chksum) % 10;
    }
    for (i = 0; i < numA.length; i++) {
      k = k + numA[i];
    }
    return k;
  }
}
