/*
 * The hex codec is checked over all 256 byte values, in lowercase pairs, with uppercase also
 * accepted when decoding, and with odd lengths and non-hex digits rejected.
 */
package com.prileren.jewels.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CodecsTest {
    @Test
    public void hexCarriesEveryByteAndRejectsOddLengthsAndBadDigits() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        String hex = Codecs.toHex(all);
        assertEquals("00010203", hex.substring(0, 8));
        // Each byte takes two characters, so bytes 127 and 128 sit at characters 254 to 257,
        // showing that signed bytes encode unsigned.
        assertEquals("7f80", hex.substring(254, 258));
        assertArrayEquals(all, Codecs.fromHex(hex));
        assertArrayEquals(new byte[] {(byte) 0xab, (byte) 0xff}, Codecs.fromHex("ABfF"));

        assertThrows(IllegalArgumentException.class, () -> Codecs.fromHex("abc"));
        assertThrows(IllegalArgumentException.class, () -> Codecs.fromHex("0g"));
    }
}
