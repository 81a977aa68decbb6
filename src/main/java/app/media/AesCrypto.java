package app.media;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

  private static final String logTag = AesCrypto.class.getSimpleName();

  /**
   * Encryption should accept plaintext data and a
   * password as arguments and return the ciphertext.
   *
   * @param data     - data to encrypt
   * @param password - password
   * @return ciphered text byte array
   */
  public static String encrypt(String data, String password) {
    String rPassword = "";
    try {
      SecretKey key = buildSecretKey(password);
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      byte[] result = cipher.doFinal((data).getBytes("UTF-8"));
      rPassword = Arrays.toString(result);
    } catch (Exception e) {
      Log.e(logTag, "Cannot encrypt data, exception occurred");
      Log.e(logTag, Log.getStackTraceString(e));
    }

    return rPassword;
  }

  /**
   * Decryption should accept data and a
   * password as arguments and return the plaintext data.
   *
   * @param data     - data to decrypt
   * @param password - password
   * @return deciphered text
   */
  public static String decrypt(String data, String password) {
    String[] strArr = data.replaceAll("[\\[\\]]", "").split(",");
    byte[] byteData = new byte[strArr.length];

    for (int i = 0; i < strArr.length; i++) {
      byteData[i] = Byte.parseByte(strArr[i].trim());
    }
    
    String rPassword = "";
    try {
      SecretKey key = buildSecretKey(password);
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      byte[] result = cipher.doFinal(byteData);
      rPassword = new String(result, "UTF-8");
    } catch (Exception e) {
      Log.e(logTag, "Cannot decrypt data, exception occurred");
      Log.e(logTag, Log.getStackTraceString(e));
    }

    return rPassword;
  }

  /**
   * This creates a 16-byte key from the supplied password
   * by chopping off the password at 16 bytes or appending null
   * bytes to the password to make it 16 characters long.
   *
   * @param password the password from which the key
   *                 should be built
   * @return a 16-byte key.
   * @throws UnsupportedEncodingException if the key cannot be built
   */

  private static SecretKey buildSecretKey(String password)
  throws UnsupportedEncodingException {
    byte[] keyBytes = new byte[16];
    Arrays.fill(keyBytes, (byte) 0);

    byte[] passwordByteArr = password.getBytes("UTF-8");
    System.arraycopy(passwordByteArr, 0, keyBytes, 0,
                     passwordByteArr.length < keyBytes.length
                     ? passwordByteArr.length
                     : keyBytes.length);

    return new SecretKeySpec(keyBytes, "AES");
  }
}
