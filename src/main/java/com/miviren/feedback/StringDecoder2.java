package com.miviren.feedback;

public class StringDecoder2 {
    // XORs each char with the low bits of a key that grows by one per char
    public static String decode(int key, String encoded) {
        final char[] chars = encoded.toCharArray();
        int k = key;
        int m = 4 << 5;
        // Mask p is 127 ^ 0x20 = 0x5F, so bit 0x20 of a char never flips.
        for (int i = 0, p = (m - 1) ^ 0x20; i != chars.length; ++i) {
            chars[i] = (char) (chars[i] ^ (k & p));
            k++;
        }
        return String.valueOf(chars, 0, chars.length).intern();
    }
}
