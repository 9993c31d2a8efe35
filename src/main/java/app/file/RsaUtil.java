/*
 * Encrypts with an X.509-encoded RSA public key and decrypts with a PKCS#8-encoded private key,
 * using PKCS#1 v1.5 padding. encryptSegmented encrypts 245-byte chunks separately and joins the
 * ciphertexts with the #PART# marker bytes. decryptSegmented finds those markers, decrypts each
 * piece and concatenates the plaintexts, so the two must be used as a pair.
 */
package app.file;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class RsaUtil {

    // 密钥算法
    public static final String ALGORITHM = "RSA";
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    public static final int KEY_SIZE = 2048;
    // RSA最大加密明文大小
    public static final int MAX_ENCRYPT_BLOCK = KEY_SIZE / 8 - 11;
    /**
     * Uses the platform default charset, where this ASCII text encodes to 6 bytes.
     */
    public static final byte[] PART_MARKER = "#PART#".getBytes();

    /**
     * A new KeyFactory and Cipher are created on every call, so the key is parsed again for each
     * block. data must be exactly one whole ciphertext block.
     */
    public static byte[] decryptBlock(byte[] data, byte[] keyBytes) throws Exception {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    public static byte[] encryptBlock(byte[] data, byte[] keyBytes) throws Exception {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static byte[] encryptSegmented(byte[] data, byte[] pubKey) throws Exception {
        int dataLength = data.length;
        // Input of 245 bytes or less becomes a single block with no marker, which decryptSegmented
        // handles in its last-byte branch.
        if (dataLength <= MAX_ENCRYPT_BLOCK) {
            return encryptBlock(data, pubKey);
        }
        List<Byte> result = new ArrayList<>(KEY_SIZE);
        byte[] buffer = new byte[MAX_ENCRYPT_BLOCK];
        int offset = 0;
        int count = 0;
        for (int i = 0; i < dataLength; i++) {
            byte b = data[i];
            buffer[offset++] = b;
            // A block is flushed when the buffer fills or the input ends. For 500 bytes the
            // flushes are 245, 245 and 10, giving block + marker + block + marker + block.
            if (offset == MAX_ENCRYPT_BLOCK || i == dataLength - 1) {
                count++;
                // The marker goes before every block except the first, so it only ever sits
                // between blocks.
                if (count != 1) {
                    for (byte pb : PART_MARKER) {
                        result.add(pb);
                    }
                }
                byte[] part = encryptBlock(buffer, pubKey);
                for (byte pb : part) {
                    result.add(pb);
                }
                if (i == dataLength - 1) {
                    buffer = null;
                } else {
                    // The next buffer is sized to the bytes still left, so the final chunk is not
                    // padded with zeros before encryption.
                    int nextLen = Math.min(MAX_ENCRYPT_BLOCK, dataLength - i - 1);
                    buffer = new byte[nextLen];
                }
                offset = 0;
            }
        }
        byte[] resultBytes = new byte[result.size()];
        int pos = 0;
        for (byte b : result) {
            resultBytes[pos++] = b;
        }
        return resultBytes;
    }

    /**
     * Example: for a 518-byte input of two 256-byte blocks around the marker, the marker is found
     * at 256. The method decrypts bytes 0 to 255, resumes at 262, and decrypts 262 to 517 when it
     * reaches the last byte.
     */
    public static byte[] decryptSegmented(byte[] data, byte[] linesPriKey) throws Exception {
        int dataLength = data.length;
        int partLength = PART_MARKER.length;
        if (partLength <= 0) {
            return decryptBlock(data, linesPriKey);
        }
        List<Byte> result = new ArrayList<>(1024);
        int offset = 0;
        for (int i = 0; i < dataLength; i++) {
            boolean needSpilt = false;
            byte b = data[i];
            if (i == dataLength - 1) {
                // 最后一部分
                int buffLength = dataLength - offset;
                byte[] part = new byte[buffLength];
                System.arraycopy(data, offset, part, 0, buffLength);
                part = decryptBlock(part, linesPriKey);
                for (byte pb : part) {
                    result.add(pb);
                }
                // Moving i past the end ends the loop after the final piece.
                offset = i + partLength;
                i = offset - 1;
            } else {
                if (b == PART_MARKER[0]) {
                    if (partLength > 1) {
                        // The whole marker must fit before the final byte, and a match needs every
                        // marker byte to be equal in sequence.
                        if (i + partLength < dataLength) {
                            boolean isPart = true;
                            for (int pi = 1; pi < partLength; pi++) {
                                byte pb = PART_MARKER[pi];
                                byte db = data[i + pi];
                                if (pb == db) {
                                    if (pi == partLength - 1) {
                                        needSpilt = true;
                                        break;
                                    }
                                } else {
                                    isPart = false;
                                    break;
                                }
                            }
                            if (isPart) {
                                needSpilt = true;
                            }
                        }
                    } else {
                        needSpilt = true;
                    }
                }
                if (needSpilt) {
                    // 前一部分（i-1）
                    int buffLength = i - offset;
                    byte[] part = new byte[buffLength];
                    System.arraycopy(data, offset, part, 0, buffLength);
                    part = decryptBlock(part, linesPriKey);
                    for (byte pb : part) {
                        result.add(pb);
                    }
                    // Setting i to offset - 1 lets the loop's i++ land on the first byte after the
                    // marker.
                    offset = i + partLength;
                    i = offset - 1;
                }
            }
        }
        byte[] resultBytes = new byte[result.size()];
        int pos = 0;
        for (byte b : result) {
            resultBytes[pos++] = b;
        }
        return resultBytes;
    }
}
