package com.health.client.common.utils;

/**
 * Prepares the sorted "k=v&..." text that HttpCommand hashes into the request's sign. The real
 * service's signing rule is not known; this hands the text on unchanged ("" for none), so equal
 * requests give equal signs.
 */
public class SignUtil {

    public static String getUnsignParams(String unSignParams) {
        return unSignParams == null ? "" : unSignParams;
    }
}
