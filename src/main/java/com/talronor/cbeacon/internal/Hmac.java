/*
 * A single static helper around the standard Mac API. A missing HmacSHA256 provider or a key error
 * comes out as an unchecked IllegalStateException.
 */
package com.talronor.cbeacon.internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 of signed sensor data, cut to 32 bits.
 */
public class Hmac {

    /**
     * The key is the 4 bytes of key, most significant first; the message is the low byte of each of
     * the first length values of data. Returns the first 4 bytes of the MAC read little-endian,
     * i.e. the value the beacon sends as its challenge.
     */
    public static int CalculateSecurity(int key, int[] data, int length) {
        // Values past 255 lose their upper bits, e.g. 0x1234 becomes 0x34; a length above
        // data.length throws ArrayIndexOutOfBoundsException.
        byte[] message = new byte[length];
        for (int i = 0; i < length; i++) {
            message[i] = (byte) data[i];
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ByteBuffer.allocate(4).putInt(key).array(), "HmacSHA256"));
            // Reads bytes 0 to 3 of the 32-byte MAC, so bytes 01 02 03 04 give 0x04030201.
            return ByteBuffer.wrap(mac.doFinal(message), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
