/*
 * Stand-in for com.jl.Ddi, the terminal maker's native device driver, which can't be had here.
 * A folder stands in for the hardware: the system property ddi.dir, else device/ in the working
 * directory. Binary data in its files is hex text; README.md tells what each file is. Inner keys
 * are the ones that the PIN pad stand-in, com.jl.pinpad.RemotePinpad, stores.
 */
package com.jl;

import com.jl.pinpad.RemotePinpad;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;

public class Ddi {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private int timeout;
    private boolean scannerOn;
    private boolean scanOnce;
    private long scanUntil;

    /** The file that stands for a part of the terminal. */
    public static File file(String name) {
        return new File(System.getProperty("ddi.dir", "device"), name);
    }

    /** The file's lines, or null where there is no such file. */
    private static List<String> lines(String name) {
        try {
            return file(name).exists() ? Files.readAllLines(file(name).toPath(), StandardCharsets.ISO_8859_1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int ddi_ddi_sys_init() {
        file("").mkdirs();
        return 0;
    }

    public int ddi_sys_set_timeout(int ms) {
        timeout = ms;
        return 0;
    }

    public int ddi_prnt_esc(byte[] esc, int len) {
        try {
            Files.writeString(file("printer").toPath(), HEX.formatHex(esc, 0, len) + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int ddi_prnt_esc_read(byte[] status, int len) {
        List<String> lines = lines("printer-status");
        byte[] bytes = lines == null ? new byte[0] : HEX.parseHex(String.join("", lines).trim());
        Arrays.fill(status, 0, len, (byte) 0);
        System.arraycopy(bytes, 0, status, 0, Math.min(len, bytes.length));
        return 0;
    }

    public int ddi_mag_open() {
        return 0;
    }

    public int ddi_mag_close() {
        return 0;
    }

    /** A swipe is the file mag: tracks 1 to 3, a line each. */
    public int ddi_mag_read(byte[] t1, byte[] t2, byte[] t3) {
        List<String> tracks = lines("mag");
        if (tracks == null) {
            return -1;
        }
        byte[][] buffers = {t1, t2, t3};
        for (int i = 0; i < 3 && i < tracks.size(); i++) {
            byte[] track = tracks.get(i).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(track, 0, buffers[i], 0, Math.min(track.length, buffers[i].length));
        }
        file("mag").delete();
        return 0;
    }

    public int ddi_iccpsam_open(int slot) {
        return 0;
    }

    public int ddi_iccpsam_close(int slot) {
        return 0;
    }

    public int ddi_iccpsam_get_status(int slot) {
        return file("icc" + slot).exists() ? 1 : 0;
    }

    /** A card in slot N is the file iccN: the ATR, then "COMMAND RESPONSE" lines. */
    public int ddi_iccpsam_poweron(int slot, byte[] atr) {
        List<String> card = lines("icc" + slot);
        if (card == null || card.isEmpty()) {
            return -1;
        }
        byte[] bytes = HEX.parseHex(card.get(0).trim());
        System.arraycopy(bytes, 0, atr, 0, bytes.length);
        return 0;
    }

    public int ddi_iccpsam_exchange_apdu(int slot, byte[] cmd, int len, byte[] resp, int[] rlen, int max) {
        return exchange(lines("icc" + slot), cmd, len, resp, rlen, max);
    }

    private static int exchange(List<String> card, byte[] cmd, int len, byte[] resp, int[] rlen, int max) {
        if (card == null) {
            return -1;
        }
        String command = HEX.formatHex(cmd, 0, len);
        byte[] answer = HEX.parseHex(card.stream().map(line -> line.trim().split("\\s+"))
                .filter(pair -> pair.length == 2 && pair[0].equalsIgnoreCase(command))
                .map(pair -> pair[1]).findFirst().orElse("6D00"));
        rlen[0] = Math.min(answer.length, max);
        System.arraycopy(answer, 0, resp, 0, rlen[0]);
        return 0;
    }

    public int ddi_rf_open() {
        return 0;
    }

    public int ddi_rf_close() {
        return 0;
    }

    public int ddi_rf_poweron(int type) {
        return 0;
    }

    /** The card in the field is the file rf, "COMMAND RESPONSE" lines. */
    public int ddi_rf_get_status() {
        return file("rf").exists() ? 3 : 0;
    }

    public int ddi_rf_activate() {
        return file("rf").exists() ? 0 : -1;
    }

    public int ddi_rf_exchange_apdu(byte[] cmd, int len, byte[] resp, int[] rlen, int max) {
        return exchange(lines("rf"), cmd, len, resp, rlen, max);
    }

    public int ddi_scann_Open() {
        scannerOn = true;
        return 0;
    }

    public int ddi_scann_power_off() {
        scannerOn = scanOnce = false;
        scanUntil = 0;
        return 0;
    }

    public int ddi_scann_code() {
        scanOnce = scannerOn;
        return scannerOn ? 0 : -1;
    }

    public int ddi_scann_continuous_code(int ms) {
        if (scannerOn) {
            scanUntil = System.currentTimeMillis() + ms;
        }
        return scannerOn ? 0 : -1;
    }

    /** The code in the file scanner while reading is allowed, else null after a short wait. */
    public byte[] ddi_scann_read_data(int ms) {
        List<String> code = (scanOnce || System.currentTimeMillis() < scanUntil) ? lines("scanner") : null;
        if (code == null) {
            pause(Math.min(ms, 20));
            return null;
        }
        scanOnce = false;
        file("scanner").delete();
        return String.join("\n", code).getBytes(StandardCharsets.ISO_8859_1);
    }

    public int ddi_innerkey_open() {
        return 0;
    }

    public int ddi_innerkey_encrypt(int area, int id, int len, byte[] in, byte[] out) {
        return RemotePinpad.crypt(area, id, in, len, out, Cipher.ENCRYPT_MODE);
    }

    public int ddi_innerkey_decrypt(int area, int id, int len, byte[] in, byte[] out) {
        return RemotePinpad.crypt(area, id, in, len, out, Cipher.DECRYPT_MODE);
    }
}
