/*
 * Checks that an ESC command is appended to the printer file as one upper-case hex line. The
 * status reads 0 until a printer-status file gives 0x12. Base16EnDecoder is checked on the sign
 * edge bytes.
 */
package com.zentator.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PrinterTest extends Harness {

    @Test
    public void commandLandsOnThePrinterAndItsStatusComesBack() throws Exception {
        assertEquals(0, Printer.writeESC(new byte[] {0x1B, 0x40, 'H', 'i', '\n'}));
        assertEquals("1B4048690A\n", Files.readString(new File(device.getRoot(), "printer").toPath()));
        assertEquals(0, Printer.readStatus());
        put("printer-status", "12\n");
        assertEquals(0x12, Printer.readStatus());
        // -1 and -128 must give FF and 80, not sign-extended digits.
        assertEquals("00FF7F80", Base16EnDecoder.Encode(new byte[] {0, -1, 127, -128}));
    }
}
