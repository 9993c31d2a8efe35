/*
 * Computes MD5 digests of a file, an input stream or a UTF-8 string, returned as 32-character
 * lowercase hex. File and stream input is read in 1024-byte chunks, and any failure returns null.
 * The string variant throws a RuntimeException instead.
 */
package app.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * 文件md5
     *
     * @param f 文件
     * @return md5
     */
    public static String fileMd5(File f) {
        // Directories and missing paths return null before any stream is opened.
        if (!f.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        byte[] buffer = new byte[1024];
        int len;
        try (FileInputStream in = new FileInputStream(f)) {
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the digest positive; the hex string is zero-padded to 32 characters, like
        // stringMd5.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * 流的MD5，读完后关闭流
     *
     * @param is 输入流
     * @return md5
     */
    public static String streamMd5(InputStream is) {
        if (is == null) {
            return null;
        }
        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Closes the caller's stream once it has been fully read, so the caller cannot reuse
            // it afterwards.
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * 字符串的MD5
     *
     * @param val 字符串
     * @return md5
     */
    public static String stringMd5(String val) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // A null val throws a NullPointerException here, and it is not caught.
            byte[] m = md5.digest(val.getBytes("UTF-8"));
            return getString(m);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
    }

    /**
     * Masking with 0xff turns signed bytes into 0 to 255, so -1 becomes 255 and prints "ff".
     * Values under 16 get a leading zero, so 10 prints "0a", which keeps two digits per byte.
     */
    private static String getString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            int num = value & 0xff;
            if (num < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(num));
        }
        return sb.toString();
    }

}
