package pl.valsaro.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private MD5() {
        //not called
    }

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lowercase hex characters, for example
     * get("abc") = "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String get(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5.
            throw new IllegalStateException(e);
        }
        byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
        char[] hex = new char[hash.length * 2];
        for (int i = 0; i < hash.length; ++i) {
            hex[2 * i] = HEX_DIGITS[(hash[i] >> 4) & 0x0f];
            hex[2 * i + 1] = HEX_DIGITS[hash[i] & 0x0f];
        }
        return new String(hex);
    }
}
