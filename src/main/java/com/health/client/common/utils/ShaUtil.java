/*
 * Hashes UTF-8 text with a named MessageDigest algorithm and writes the digest as lowercase hex,
 * two digits per byte; the SHA-1 and SHA-384 entry points both go through eccrypt.
 */
package com.health.client.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA digests of UTF-8 text as lowercase hex.
 */
public class ShaUtil {

    public static String eccryptSHA1(String info) throws NoSuchAlgorithmException {
        return eccrypt(info, "SHA-1");
    }

    public static String eccryptSHA384(String info) throws NoSuchAlgorithmException {
        return eccrypt(info, "SHA-384");
    }

    static String eccrypt(String info, String algorithm) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(info.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff gives the byte's unsigned value 0 to 255, so every byte yields exactly two
            // digits, e.g. -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
