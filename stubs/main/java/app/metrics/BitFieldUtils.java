package app.metrics;

import org.apache.thrift.EncodingUtils;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class BitFieldUtils {

    public static byte clearBit(byte bits, int position) {
        return EncodingUtils.clearBit(bits, position);
    }

    public static boolean isBitSet(byte bits, int position) {
        return EncodingUtils.testBit(bits, position);
    }

    public static byte setBit(byte bits, int position, boolean value) {
        return EncodingUtils.setBit(bits, position, value);
    }
}
