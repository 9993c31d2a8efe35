/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. The key and IV are the bytes of
 * two strings in the platform default charset, and ciphertext travels as Base64 text. One Cipher
 * is built in the constructor and re-initialized at the start of every call, so calls must not
 * overlap.
 */
package tv.athena.feedback.hide.common;

import android.util.Base64;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static final String KEY_ALGORITHM = "AES";
    public static final String AES_CBC_PKCS_5_PADDING = "AES/CBC/PKCS5Padding";
    public Key key;
    public Cipher cipher;
    public byte[] iv;
    public String securityText;

    /**
     * The key string must yield 16, 24 or 32 bytes and the IV 16; otherwise init fails later and
     * the methods return null.
     */
    public AesUtil(String key, String iv) {
        this.securityText = key;
        this.iv = iv.getBytes();
        this.key = new SecretKeySpec(securityText.getBytes(), KEY_ALGORITHM);
        try {
            // If both provider lookups fail, cipher stays null and every call returns null.
            cipher = Cipher.getInstance(AES_CBC_PKCS_5_PADDING,"BC");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException e) {
            e.printStackTrace();
            try {
                cipher = Cipher.getInstance(AES_CBC_PKCS_5_PADDING);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e2) {
                e2.printStackTrace();
            }
        }
    }

    public byte[] decrypt(String message) {
        // Decoding sits outside the try, so malformed Base64 throws instead of returning null.
        byte[] raw = Base64.decode(message, Base64.DEFAULT);
        byte[] decrypted = null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            decrypted = cipher.doFinal(raw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public String encrypt(String message) {
        byte[] encryptedByte = null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // Padding fills whole blocks: a 5-byte message gives 16 bytes and 24 Base64
            // characters, a 16-byte one gives 32 bytes.
            encryptedByte = cipher.doFinal(message.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedByte == null ? null : Base64.encodeToString(encryptedByte, Base64.DEFAULT);
    }

    public String encrypt(byte[] message) {
        byte[] encryptedByte = null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            encryptedByte = cipher.doFinal(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedByte == null ? null : Base64.encodeToString(encryptedByte, Base64.DEFAULT);
    }

}
