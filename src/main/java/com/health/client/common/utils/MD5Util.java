package com.health.client.common.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * MD5 names for uploaded files, and DES for ids put into share links.
 */
public class MD5Util {

    /** Lowercase hex MD5 of the UTF-8 text; "" for null. */
    public static String MD5Encode(String origin) {
        if (origin == null) {
            return "";
        }
        try {
            return ShaUtil.eccrypt(origin, "MD5");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * DES (ECB, PKCS5 padding) of the UTF-8 data with the first 8 bytes of the key, as uppercase
     * hex so it can go into a URL. Returns null on failure.
     */
    public static String encryptByDES(String data, String key) {
        try {
            DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
