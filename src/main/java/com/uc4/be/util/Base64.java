package com.uc4.be.util;

/**
 * Base64 of class bytes, jars and encrypted values, as they are kept in XML text.
 */
public class Base64 {

    /**
     * @return the encoded bytes on one line
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks and blanks, as XML text may hold them, are skipped.
     */
    public static byte[] decode64(String data) {
        return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", ""));
    }
}
