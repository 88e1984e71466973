package com.melrevo.mibody.DataSource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecodingTest {
    @Test
    public void transtekFloatsDecodeSignAndExponent() {
        // 16-bit float: exponent -1 over mantissa 225, and over the negative mantissa -225
        assertEquals(22.5, BleTranstekDevice.sfloatBytestoFloat(new byte[] { (byte) 0xE1, (byte) 0xF0 }), 0.001);
        assertEquals(-22.5, BleTranstekDevice.sfloatBytestoFloat(new byte[] { (byte) 0x1F, (byte) 0xFF }), 0.001);
        // positive exponent 2 over mantissa 3
        assertEquals(300, BleTranstekDevice.sfloatBytestoFloat(new byte[] { 0x03, 0x20 }), 0.001);
        // 32-bit float: three-byte little-endian mantissa 8250 and exponent -2
        assertEquals(82.5, BleTranstekDevice.byte2Float(new byte[] { 0x3A, 0x20, 0x00, (byte) 0xFE }), 0.001);
    }
}
