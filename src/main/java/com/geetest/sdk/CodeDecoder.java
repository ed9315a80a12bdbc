/*
 * Rebuilds text from an encoded string by mapping each pair of characters through a lookup
 * alphabet into one byte, then XORing every byte with that alphabet's characters in a cycle of
 * seven.
 */
package com.geetest.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CodeDecoder {
    public static String decodeDefault() {
        String encoded = "";
        return decode(encoded);
    }

    public static String decode(String encoded) {
        String chars = "";

        int i, j;
        ByteArrayOutputStream out = new ByteArrayOutputStream(encoded.length() / 2);

        for (i = 0; i < encoded.length(); i += 2) {
            // Input length must be even, because each step reads the characters at i and i + 1.
            out.write(chars.indexOf(encoded.charAt(i)) << 4 | chars.indexOf(encoded.charAt(i + 1)));
        }

        byte[] array = out.toByteArray();

        for (i = 0, j = array.length; i < j; i++) {
            array[i] ^= chars.charAt(i % 7);
        }

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(array);
    }
}
