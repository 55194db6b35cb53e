/*
 * Runs the library once, as an app would, and prints each result. It starts the platform on a
 * RemotePinpad and prints a line and the printer status. It then reads one swipe, stores a TMK and
 * a PIN key under that TMK, and waits for a PIN to print its block in hex. The swipe and the PIN
 * come from files in the device folder, so they must be written before or during the run.
 */
package com.zentator.app;

import com.jl.pinpad.RemotePinpad;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part, under Robolectric's runner, on the device folder that README.md tells how to
 * fill (the system property ddi.dir, else device/). Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Platform.InitEnv(new RemotePinpad());
        System.out.println("SDK " + Platform.getVersion());
        System.out.println("print: " + Printer.writeESC("Hello from the terminal\n".getBytes()));
        System.out.println("printer status: " + Printer.readStatus());

        // Track buffers: going by how DeviceTest reads them, index 0 of each gets the track length
        // and the text follows from index 1.
        byte[] t1 = new byte[141], t2 = new byte[41], t3 = new byte[141];
        MagCard.open();
        System.out.println("swipe: " + MagCard.readTracks(t1, t2, t3)
                + ", track lengths " + t1[0] + " " + t2[0] + " " + t3[0]);
        MagCard.close();

        HexFormat hex = HexFormat.of();
        System.out.println("TMK 1: " + Security.StoreTmk(1, hex.parseHex("0123456789ABCDEF")));
        // The PIN key is given under TMK 1, the key stored just above.
        System.out.println("PIN key 2 under TMK 1: " + Security.StorePinWorkingKey(1, 2, hex.parseHex("A1B2C3D4E5F60718")));
        byte[] pinblock = new byte[8];
        System.out.println("enter the PIN (device/pin) within 10 s");
        // Blocks for up to 10 seconds until the pin file appears, as the message above tells the
        // user.
        int ret = Security.GetPinblock(2, 0, "4000001234567899", "4,6", 10, pinblock, 0);
        System.out.println("PIN block: " + ret + " " + Base16EnDecoder.Encode(pinblock));
    }
}
