/*
 * Two static conversions: toHex writes each byte as two upper-case hex digits, and parseBinary
 * reads a base-2 string into a byte.
 */
package app.util;

/**
 * Byte helpers of the band protocol: the hex form in which ConnectController compares checksums,
 * and the bit strings from which CommandSender builds alarm flag bytes.
 */
public class BinaryUtils {

    /**
     * Upper-case hex, two digits a byte: {0x03, 0xE8} gives "03E8".
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // b & 0xFF passes the byte on as its unsigned value, 0 to 255.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Eight bits, most significant first: "10100101" gives (byte) 0xA5.
     */
    public static byte parseBinary(String bits) {
        // The string is parsed as an int first, and the cast keeps the low eight bits. So
        // "10100101" (165) fits even though it exceeds Byte.MAX_VALUE. An empty or non-binary
        // string throws NumberFormatException.
        return (byte) Integer.parseInt(bits, 2);
    }
}
