/*
 * Checks that StringDecoder2.decode is its own inverse under each of several keys, using text with
 * digits, spaces, punctuation and non-ASCII letters.
 */
package com.miviren.feedback;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringDecoder2Test {
    @Test
    public void decodingTwiceWithTheSameKeyGivesTheInputBack() {
        String made = "Made for this test: 42 Zebras, ÄÖ!";
        for (int key : new int[]{0, 7, 95, 1000}) {
            assertEquals(made, StringDecoder2.decode(key, StringDecoder2.decode(key, made)));
        }
        // The key grows by one per char; bit 0x20 of the key is never applied.
        assertEquals("`cb", StringDecoder2.decode(1, "aaa"));
        assertEquals("`cb", StringDecoder2.decode(0x21, "aaa"));
    }
}
