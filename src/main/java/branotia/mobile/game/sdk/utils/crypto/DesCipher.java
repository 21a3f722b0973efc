/*
 * Encrypts bytes with DES in CBC mode with PKCS5 padding, using a key and IV built from fixed
 * string literals, and returns the ciphertext as Base64 text.
 */
package branotia.mobile.game.sdk.utils.crypto;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import branotia.mobile.game.sdk.utils.Base64Encoder;

public class DesCipher {
    public static String encryptString(String value){
        String r = "";
        try {
            // Bytes come from the platform default charset; any failure, including a null value,
            // is printed and yields an empty string instead of throwing.
            r = encrypt(value.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    @SuppressLint("TrulyRandom")
    public static String encrypt(byte[] clear) throws Exception {
        try {
            DESKeySpec dks = new DESKeySpec("DES_KEY_".getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");//encrypt way;
            IvParameterSpec iv = new IvParameterSpec("DES_IV__".getBytes());//vector;
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] result = cipher.doFinal(clear);
            return Base64Encoder.encode(result);
        } catch (Exception exc) {
            // Every failure is wrapped so callers see one checked Exception.
            throw new Exception(exc);
        }
    }
}
