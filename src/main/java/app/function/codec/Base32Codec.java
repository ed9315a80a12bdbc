/*
 * Converts text to and from a 32-character alphabet by way of UTF-8 bytes, packing five bits into
 * each character with no padding characters. encode() splits the byte stream into 5-bit groups and
 * zero-fills the last group. decode() rebuilds bytes from 5-bit groups and drops the leftover
 * bits, so decoding an encoding gives back the same bytes. Both static methods use the shared
 * INSTANCE and the index map its constructor fills.
 */
package app.function.codec;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public final class Base32Codec {
    public static final Charset CHARSET = Charset.forName("UTF-8");//Plain-Text Charset

    public static final Base32Codec INSTANCE = new Base32Codec();

    public final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdef".toCharArray();//Base32-alphabet
    public final int mask = ALPHABET.length - 1;
    /**
     * Both values derive from the alphabet length of 32, which must be a power of two: mask is 31
     * and bitsPerChar is 5.
     */
    public final int bitsPerChar = (Integer.numberOfTrailingZeros(ALPHABET.length));
    public final Map<Character, Integer> indexOf = new HashMap<Character, Integer>();

    public Base32Codec() {
        for (int i = 0; i < ALPHABET.length; i++) {
            indexOf.put(ALPHABET[i], i);
        }
    }

    public static String encode(String plainText) {
        return INSTANCE.encodeBytes(plainText.getBytes(CHARSET));
    }

    public static String decode(String base32) {
        return new String(INSTANCE.decodeToBytes(base32), CHARSET);
    }

    private String encodeBytes(byte[] bytes) {
        if (bytes.length == 0) return "";
        // encCount is the bit count divided by five and rounded up, so 1 byte gives (8+4)/5 = 2
        // characters. left counts the unread bits at the low end of current.
        int i = 1, left = 8, encCount = ((bytes.length * 8) + bitsPerChar - 1) / bitsPerChar;
        StringBuilder encoded = new StringBuilder(encCount);
        int current = bytes[0];
        while (left > 0 || i < bytes.length) {
            // With fewer than five bits left, the next byte is appended. Once the input is used
            // up, the remaining bits are shifted up and zero-filled to make a full group.
            if (left < bitsPerChar) {
                if (i < bytes.length) {
                    current = (current << 8) | (bytes[i] & 0xff);
                    left += 8;
                    i++;
                } else {
                    int pad = bitsPerChar - left;
                    current <<= pad;
                    left += pad;
                }
            }
            // Trace for the single byte 0x41: the first index is (0x41>>3)&31 = 8; after two zero
            // bits are padded in, (0x104)&31 = 4, giving "IE".
            int idx = (current >> (left -= bitsPerChar)) & mask;
            encoded.append(ALPHABET[idx]);
        }
        return encoded.toString();
    }

    private byte[] decodeToBytes(final String encoded) {
        int encodedLength = encoded.length();
        if(encodedLength == 0)return new byte[0];
        // The length rounds the bit count down to whole bytes, which drops the zero padding added
        // by encoding: "IE" gives 2*5/8 = 1 byte.
        byte[]decoded=new byte[encoded.length()*bitsPerChar/8];
        char[] eachChar = encoded.toCharArray();
        int buffer = 0, next = 0, index = 0;
        for (char ch : eachChar) {
            // Any character outside the alphabet, whitespace and padding included, stops decoding
            // with DecodeException.
            if (indexOf.containsKey(ch)) {//valid-base32-char
                buffer = (buffer << bitsPerChar) | (indexOf.get(ch) & mask);
                next += bitsPerChar;
                if (next >= 8) {
                    // The cast keeps the top eight pending bits. For "IE", buffer reaches 260 with
                    // next at 10, and 260>>2 = 65 restores 0x41.
                    decoded[index] = (byte) (buffer >> (next - 8));
                    next -= 8;
                    index++;
                }
            } else {//invalid-char
                throw new DecodeException("Illegal character: " + ch);
            }
        }
        return decoded;
    }

    public static class DecodeException extends RuntimeException {
        public DecodeException(String s) {
            super(s);
        }
    }
}
