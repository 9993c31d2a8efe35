/*
 * RSA with PKCS#1 v1.5 padding over byte arrays, encrypting with an X.509-encoded public key and
 * decrypting with a PKCS#8-encoded private key. encryptSegments cuts long input into blocks of at
 * most maxEncryptBlock bytes, encrypts each block alone and joins the ciphertexts with partMarker.
 * decryptSegments reverses this: it splits at partMarker, decrypts each piece and concatenates the
 * results. Keys are parsed anew on every block call, and nothing is kept between calls.
 */
package app.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class RsaCipher {

    public static final String algorithm = "RSA";
    public static final String transformation = "RSA/ECB/PKCS1Padding";
    public static final int keySize = 2048;
    /**
     * 245 = 2048 / 8 - 11: a 2048-bit modulus is 256 bytes and PKCS#1 v1.5 padding needs at least
     * 11 of them, so this is the largest plaintext one block can carry.
     */
    public static final int maxEncryptBlock = 245;//245 bytes
    /**
     * Separator placed between ciphertext blocks by encryptSegments and searched for by
     * decryptSegments.
     */
    public static final byte[] partMarker = "#PART#".getBytes();

    /**
     * Decrypts in a single doFinal, so data must be one ciphertext for this key; any failure in
     * the cipher is thrown to the caller.
     */
    public static byte[] decryptWithPrivateKey(byte[] data, byte[] privatekey) throws Exception{
        PKCS8EncodedKeySpec pkcs8ks = new PKCS8EncodedKeySpec(privatekey);
        KeyFactory kf = KeyFactory.getInstance(algorithm);
        PrivateKey pk = kf.generatePrivate(pkcs8ks);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE,pk);
        return cipher.doFinal(data);
    }

    /**
     * Splits the data at each partMarker and decrypts every segment on its own.
     */
    public static byte[] decryptSegments(byte[] data, byte[] privatekey) throws Exception{
        int partMarker_len = partMarker.length;
        if(partMarker_len <=0) {
            return decryptWithPrivateKey(data,privatekey);
        }
        int start = 0;
        int len = data.length;
        byte b;
        byte[] temp;
        byte[] temp_e;
        boolean matched;
        List<Byte> e_data = new ArrayList<>(1024);
        // On a marker match the bytes since start are decrypted, start moves past the marker, and
        // i becomes start - 1 so the loop resumes right after it. Example: C1 (256 bytes), marker
        // (6), C2 (256) gives len 518; with no marker bytes inside C1, the match at i = 256
        // decrypts data[0..256) and start becomes 262, and at i = 517 the tail data[262..518) is
        // decrypted.
        for(int i=0;i<len;i++){
            matched = false;
            b = data[i];
            // The last byte closes the final segment, and the new start pushes i to len or beyond,
            // ending the loop.
            if(i == len-1){
                temp = new byte[len-start];
                System.arraycopy(data, start, temp, 0, temp.length);
                temp_e = decryptWithPrivateKey(temp, privatekey);
                for(byte bb : temp_e) {
                    e_data.add(bb);
                }
                start = i+partMarker_len;
                i=start - 1;
            } else if(b == partMarker[0]){
                if(partMarker_len > 1) {
                    if(i+partMarker_len < len) {
                        for(int ii=1; ii<partMarker_len ; ii++){
                            if(partMarker[ii] == data[i + ii]){
                                if(ii == partMarker_len-1){
                                    matched = true;
                                }
                            }else{
                                break;
                            }
                        }
                    }
                } else {
                    matched = true; //only 1 byte maker
                }
                if(matched){ //find segment
                    temp = new byte[i-start];
                    System.arraycopy(data, start, temp, 0, temp.length);
                    temp_e = decryptWithPrivateKey(temp, privatekey);
                    for(byte bb : temp_e) {
                        e_data.add(bb);
                    }
                    start = i+partMarker_len;
                    i=start - 1;
                }
            }
        }
        byte[] result = new byte[e_data.size()];
        int i=0;
        for(Byte b_e : e_data){
            result[i++] = b_e;
        }
        return result;
    }

    /**
     * Encrypts in one doFinal, so with a 2048-bit key data may be at most maxEncryptBlock bytes,
     * and the ciphertext is 256 bytes.
     */
    public static byte[] encryptWithPublicKey(byte[] data,byte[] publickey) throws Exception{
        X509EncodedKeySpec x509ks = new X509EncodedKeySpec(publickey);
        KeyFactory kf = KeyFactory.getInstance(algorithm);
        PublicKey pk = kf.generatePublic(x509ks);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE,pk);
        return cipher.doFinal(data);
    }

    /**
     * Encrypts the data in blocks of at most maxEncryptBlock bytes, joined by partMarker.
     */
    public static byte[] encryptSegments(byte[] data,byte[] publickey) throws Exception{
        int len = data.length;
        if(len <=maxEncryptBlock) {
            return encryptWithPublicKey(data,publickey);
        }
        int count = 0;
        int segments = 0;
        byte[] temp = new byte[maxEncryptBlock];
        List<Byte> data_e = new ArrayList<>(2048);
        // Example with len 500: blocks close at i = 244 and i = 489 with 245 bytes each, the next
        // temp is sized min(245, 10) = 10, and the block closing at i = 499 gives the output C1,
        // marker, C2, marker, C3.
        for(int i=0;i<len;i++){
            temp[count++] = data[i];
            if(count == maxEncryptBlock || i == len-1){
                segments++;
                if(segments !=1) { //不是第一个
                    for(byte b_t : partMarker) {
                        data_e.add(b_t);
                    }
                }
                byte[] temp_e = encryptWithPublicKey(temp,publickey);
                for(byte b_e : temp_e) {
                    data_e.add(b_e);
                }
                count = 0;
                if(i != len-1) {
                    temp = new byte[Math.min(maxEncryptBlock,len-i-1)];
                } else {
                    temp = null;
                }
            }
        }
        byte[] result = new byte[data_e.size()];
        int i=0;
        for(Byte b_e : data_e){
            result[i++] = b_e;
        }
        return result;
    }
}
