/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the middle 16 of the 32 lowercase hex digits.
 */
package cn.dorlebex.hyplugin_reader.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 16 位 MD5：32 位十六进制 MD5 的第 9 到 24 位
     */
    public static String strToMd5By16(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
                // exactly two hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required JDK algorithm, so this is wrapped as unchecked instead of being
            // declared.
            throw new IllegalStateException(e);
        }
    }
}
