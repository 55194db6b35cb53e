/*
 * Checks the TMK loader and the alternative Security overloads. Init points at a loader file whose
 * hex line reaches the ReciveTmk listener as a TMK. CancelReceiveTmk ends a receive that waits on
 * an empty loader. Each pair of overloads is expected to give the same bytes for the same key and
 * data.
 */
package com.zentator.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class NativeTest extends Harness {

    static final byte[] WK = hex("1122334455667788"), DATA = hex("0102030405060708090A0B0C0D0E0F10");

    @Test
    public void tmkFromTheKeyLoaderIsSavedThroughTheListener() throws Exception {
        byte[] out = new byte[16];
        // The loader's line is KEY in lower-case hex, so the TMK the listener stores at 40 is KEY.
        // That is why a working key wrapped as des(KEY, WK) then encrypts as WK.
        assertEquals(0, Security.Init(put("loader", "0123456789abcdef\n").getPath()));
        assertEquals(0, Security.ReciveTmk(tmk -> Security.StoreTmk(40, tmk)));
        assertEquals(0, Security.StorePinWorkingKey(40, 41, des(KEY, WK)));
        assertEquals(0, Security.DesEncrypt(41, DATA, out));
        assertArrayEquals(des(WK, DATA), out);
    }

    @Test
    public void cancelEndsAWaitingReceive() throws Exception {
        // A loader path with no file behind it is refused.
        assertNotEquals(0, Security.Init(device.getRoot().getPath() + "/none"));
        assertEquals(0, Security.Init(put("loader", "").getPath()));
        // The receive blocks this thread, so the cancel comes from another thread after 300 ms.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            Security.CancelReceiveTmk();
        }).start();
        // An empty loader sends no key, so only the cancel ends this call, and it ends with a
        // nonzero result.
        assertNotEquals(0, Security.ReciveTmk(tmk -> 0));
    }

    @Test
    public void nativeCallsGiveWhatTheJavaCallsGive() throws Exception {
        byte[] fromNative = new byte[16], fromJava = new byte[16];
        assertEquals(0, Security.StorePinWorkingKey(-1, 42, WK));
        assertEquals(0, Security.Des(42, DATA, fromNative));
        assertEquals(0, Security.DesEncrypt(42, DATA, fromJava));
        assertArrayEquals(fromJava, fromNative);
        assertEquals(0, Security.GetMac(42, DATA, Security.ANSI_X9_19, fromNative));
        assertEquals(0, Security.GenMac(42, DATA, fromJava, Security.ANSI_X9_19));
        assertArrayEquals(fromJava, fromNative);
        // Each PIN entry takes the pin file away, so the file is written again before the second
        // entry.
        put("pin", "123456");
        // Both entries use the same key, PAN, PIN and a 5-second wait, so their encrypted blocks
        // must match.
        assertEquals(0, Security.GetPinblock(42, "4000001234567899".getBytes(), new byte[0], 5, (byte) 0, fromNative));
        put("pin", "123456");
        assertEquals(0, Security.GetPinblock(42, 0, "4000001234567899", "4,6", 5, fromJava, 0));
        assertArrayEquals(fromJava, fromNative);
    }
}
