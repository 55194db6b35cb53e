/*
 * Base for the device tests. Each test runs under Robolectric with its own temporary device folder
 * and starts the library on a RemotePinpad beforehand. Helpers write device files and compute
 * expected DES results with the JCE.
 */
package com.zentator.app;

import com.jl.pinpad.RemotePinpad;

import java.io.File;
import java.nio.file.Files;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the library as an app does, on a device folder of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    static final byte[] KEY = hex("0123456789ABCDEF");

    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    @Before
    public void initEnv() {
        // Set before InitEnv so that every device file the test touches lands in this test's
        // folder rather than in device/.
        System.setProperty("ddi.dir", device.getRoot().getPath());
        Platform.InitEnv(new RemotePinpad());
    }

    File put(String name, String text) throws Exception {
        // Files.writeString replaces any earlier content, so a second put is a new event. The File
        // is returned for callers that need its path.
        return Files.writeString(new File(device.getRoot(), name).toPath(), text).toFile();
    }

    static byte[] hex(String digits) {
        return HexFormat.of().parseHex(digits);
    }

    /** DES (8-byte key) or triple DES (16-byte key) in ECB, to say what the terminal should give. */
    static byte[] des(byte[] key, byte[] data) throws Exception {
        // A 16-byte key becomes 24 bytes as K1 K2 K1, the form DESede takes for two-key triple
        // DES.
        byte[] k = key.length == 8 ? key : new byte[24];
        if (key.length == 16) {
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
        }
        // With NoPadding, the data must be a multiple of 8 bytes, or doFinal throws.
        Cipher c = Cipher.getInstance(key.length == 8 ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, key.length == 8 ? "DES" : "DESede"));
        return c.doFinal(data);
    }
}
