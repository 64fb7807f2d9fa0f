/*
 * Builds the recorder's WAV header for 1000 data bytes and reads each field back in little-endian
 * order.
 */
package com.milenex.rhmessenger.audio;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The recorder's file must be a PCM WAV file that players accept: 16 bit mono, 44.1 kHz. */
public class WavHeaderTest {

    @Test
    public void headerDescribesPcmData() {
        ByteBuffer h = ByteBuffer.wrap(AudioWavRecordingThread.wavHeader(1000)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44, h.capacity());
        assertEquals("RIFF", new String(h.array(), 0, 4));
        // The RIFF size is the data length plus the remaining 36 header bytes: 1000 + 36 = 1036.
        assertEquals(1036, h.getInt(4));
        assertEquals("WAVEfmt ", new String(h.array(), 8, 8));
        assertEquals(16, h.getInt(16));
        // Format 1 means PCM, followed by a channel count of 1.
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(44100, h.getInt(24));
        // Byte rate is 44100 samples × 1 channel × 2 bytes = 88200, and block align is 2.
        assertEquals(88200, h.getInt(28));
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(h.array(), 36, 4));
        assertEquals(1000, h.getInt(40));
    }
}
