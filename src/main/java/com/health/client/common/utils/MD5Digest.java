/*
 * Produces lowercase hexadecimal MD5 digests of strings and files, 32 characters for MD5's 16
 * bytes. md5crypt runs on an instance that reuses one MessageDigest and one StringBuffer across
 * calls. The static file methods instead read the file in 1024-byte chunks and create a fresh
 * digest on each call.
 */
package com.health.client.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Digest {

    private MessageDigest __md5 = null;
    private StringBuffer __digestBuffer = null;

    public MD5Digest() throws NoSuchAlgorithmException {
        __md5 = MessageDigest.getInstance("MD5");
        __digestBuffer = new StringBuffer();
    }

    /**
     * Null or empty input yields "" without hashing. Text is encoded with the platform default
     * charset, and digest() resets the shared MessageDigest for the next call.
     */
    public String md5crypt(String original) {
        if (TextUtils.isEmpty(original)) {
            return "";
        }
        __digestBuffer.setLength(0);
        byte[] digestBytes = __md5.digest(original.getBytes());

        for (int i = 0; i < digestBytes.length; i++) {
            __digestBuffer.append(toHex(digestBytes[i]));
        }

        return __digestBuffer.toString();
    }

    /**
     * Masking with 0xF0 drops the sign bits added when the byte widens to int. So byte -1 (0xFF)
     * gives index 15 for both nibbles and yields "ff".
     */
    public String toHex(byte ib) {
        final String digits = "0123456789abcdef";
        char[] ob = new char[2];
        ob[0] = digits.charAt((ib & 0xF0) >> 4);
        ob[1] = digits.charAt(ib & 0x0F);

        return new String(ob);
    }

    /**
     * 获取文件md5
     *
     * @param path
     * @return
     */
    public static String getFileMD5(String path) {
        return getFileMD5(new File(path));
    }

    /**
     * 获取文件md5
     *
     * @param file
     * @return
     */
    public static String getFileMD5(File file) {
        // Missing paths, directories and any exception caught below all give null.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        byte[] bt = digest.digest();
        StringBuffer _md5 = new StringBuffer();
        for (byte b : bt) {
            _md5.append(toFullHex(b));
        }
        return _md5.toString();
    }

    private static String toFullHex(byte b) {
        int n = b & 0xFF;
        // Pads so each byte always takes two characters: 0x0A becomes "0a", not "a".
        if (n < 0x10) {
            return "0" + Integer.toHexString(n);
        } else {
            return Integer.toHexString(n);
        }
    }
}
