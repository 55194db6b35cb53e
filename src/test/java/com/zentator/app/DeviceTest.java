/*
 * Drives the card, scanner and DES calls against a fresh device folder. A put writes the file that
 * stands for what the user does: a swipe, an inserted or tapped card, or a scanned code. Each test
 * opens its device, checks return codes, and closes the device where that call exists.
 */
package com.zentator.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class DeviceTest extends Harness {

    @Test
    public void swipedCardIsReadOnceAndNoSwipeLeavesTheTracks() throws Exception {
        // Only tracks 1 and 2 are given as lines, so track 3 is expected to come back empty.
        put("mag", "B4000001234567899^DOE/JOHN^2512\n4000001234567899=2512\n");
        // t3 starts at 9 so the asserts can tell an emptied track from an untouched one.
        byte[] t1 = new byte[141], t2 = new byte[41], t3 = {9};
        assertEquals(0, MagCard.open());
        assertEquals(0, MagCard.readTracks(t1, t2, t3));
        // Each buffer holds the track length at index 0 and the text from index 1.
        assertEquals("B4000001234567899^DOE/JOHN^2512", new String(t1, 1, t1[0]));
        assertEquals("4000001234567899=2512", new String(t2, 1, t2[0]));
        assertEquals(0, t3[0]);
        t3[0] = 9;
        // The first read consumes the swipe: with no new swipe the read fails, and t3[0] keeps its
        // 9.
        assertNotEquals(0, MagCard.readTracks(t1, t2, t3));
        assertEquals(9, t3[0]);
        assertEquals(0, MagCard.close());
    }

    @Test
    public void contactCardIsPolledPoweredAndAnswers() throws Exception {
        byte[] atr = new byte[9], resp = new byte[258];
        assertEquals(0, SmartCard.open(0));
        // With no icc0 file the slot polls 0, and once the file exists it polls 1.
        assertEquals(0, SmartCard.poll(0));
        // The first line is the ATR, and each later line is a "COMMAND RESPONSE" pair.
        put("icc0", "3B6500002063CBA600\n00A404000E315041592E5359532E4444463031 6F0A9000\n");
        assertEquals(1, SmartCard.poll(0));
        assertEquals(0, SmartCard.active(0, atr));
        assertArrayEquals(hex("3B6500002063CBA600"), atr);
        assertEquals(0, SmartCard.transmit(0, hex("00A404000E315041592E5359532E4444463031"), resp));
        // resp starts with the response length in two bytes, 0004, followed by the four response
        // bytes.
        assertArrayEquals(hex("00046F0A9000"), Arrays.copyOf(resp, 6));
        // This command has no line in icc0, so the expected answer is 6D00 with length 0002.
        assertEquals(0, SmartCard.transmit(0, hex("80CA9F1700"), resp));
        assertArrayEquals(hex("00026D00"), Arrays.copyOf(resp, 4));
        assertEquals(0, SmartCard.close(0));
    }

    @Test
    public void contactlessCardIsPolledAndAnswers() throws Exception {
        byte[] resp = new byte[302];
        assertEquals(0, Rfid.open());
        // Without an rf file there is no card in the field, so the exchange fails.
        assertNotEquals(0, Rfid.transmit(hex("00B2010C00"), resp));
        put("rf", "00B2010C00 70039000\n");
        assertEquals(0, Rfid.poll());
        assertEquals(0, Rfid.transmit(hex("00B2010C00"), resp));
        assertArrayEquals(hex("000470039000"), Arrays.copyOf(resp, 6));
        assertEquals(0, Rfid.close());
    }

    @Test
    public void triggerReadsOneCodeAndPresentationModeReadsMany() throws Exception {
        Scanner.open();
        Scanner.trigger();
        put("scanner", "6901234567892\n");
        // The trigger allows one code, read within the 2000 ms wait.
        assertEquals("6901234567892", Scanner.readCode(2000));
        put("scanner", "CODE-2");
        // After that one code, a newly written code is not read, so readCode gives null when its
        // 300 ms end.
        assertNull(Scanner.readCode(300));
        // Presentation mode keeps reading for 5000 ms, so both CODE-2, still waiting in the file,
        // and CODE-3 are read.
        Scanner.triggerPresentactionMode(5000);
        assertEquals("CODE-2", Scanner.readCode(2000));
        put("scanner", "CODE-3");
        assertEquals("CODE-3", Scanner.readCode(2000));
        Scanner.close();
    }

    @Test
    public void desZeroPadsAndDecryptsBackWithTheWorkingKey() throws Exception {
        // 13 bytes of data, expected to be zero-padded to two 8-byte blocks, hence the 16-byte ct
        // and pt.
        byte[] data = "Now is the ti".getBytes(), ct = new byte[16], pt = new byte[16];
        assertEquals(0, Security.open());
        // A master id of -1 gives the working key in clear, as the other tests do too.
        assertEquals(0, Security.StoreTDWorkingKey(-1, 30, KEY));
        assertEquals(0, Security.Des(30, data, ct, Security.ENCRYPT));
        assertArrayEquals(hex("3FA40E8A984D4815"), Arrays.copyOf(ct, 8));
        // Decryption takes the output array first and the input second, and pt is expected to be
        // the data followed by three zero bytes.
        assertEquals(0, Security.Des(30, pt, ct, Security.DERYPT));
        assertArrayEquals(Arrays.copyOf(data, 16), pt);
    }
}
