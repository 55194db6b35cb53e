/*
 * Stand-in for the terminal's PIN pad service (its secure module), which can't be had here: hand
 * one to Platform.InitEnv. Keys are held for the life of the process in two areas, master keys
 * (area 0) and working keys (area 1), each by id; DES takes 8-byte keys, triple DES 16-byte ones.
 * The keypad is the file "pin" in the Ddi stand-in's device folder. CalculateMac treats every alg
 * alike: a CBC MAC with a zero IV over the data zero-padded to a multiple of 8.
 */
package com.jl.pinpad;

import com.jl.Ddi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RemotePinpad implements IRemotePinpad {

    private static final int MASTER = 0;
    private static final int WORKING = 1;
    private static final List<Map<Integer, byte[]>> AREAS = List.of(new HashMap<>(), new HashMap<>());

    private static byte[] cipher(byte[] key, String mode, int op, byte[] data) throws GeneralSecurityException {
        if (key == null) {
            throw new InvalidKeyException("no such key");
        }
        boolean single = key.length == 8;
        byte[] k = single ? key : Arrays.copyOf(key, 24);
        if (!single) {
            System.arraycopy(key, 0, k, 16, 8);
        }
        Cipher c = Cipher.getInstance((single ? "DES/" : "DESede/") + mode + "/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(k, single ? "DES" : "DESede");
        if (mode.equals("CBC")) {
            c.init(op, spec, new IvParameterSpec(new byte[8]));
        } else {
            c.init(op, spec);
        }
        return c.doFinal(data);
    }

    /** ECB over the first len bytes of data with key id of area; op is Cipher.ENCRYPT_MODE or DECRYPT_MODE. */
    public static int crypt(int area, int id, byte[] data, int len, byte[] out, int op) {
        try {
            byte[] result = cipher(AREAS.get(area).get(id), "ECB", op, Arrays.copyOf(data, len));
            System.arraycopy(result, 0, out, 0, result.length);
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    private static int store(int area, byte[] key, int id, int dependId, byte[] cv) {
        try {
            byte[] clear = dependId == -1 ? key
                    : cipher(AREAS.get(MASTER).get(dependId), "ECB", Cipher.DECRYPT_MODE, key);
            byte[] check = cipher(clear, "ECB", Cipher.ENCRYPT_MODE, new byte[8]);
            if (cv != null && (cv.length > 8 || !Arrays.equals(Arrays.copyOf(check, cv.length), cv))) {
                return -1;
            }
            AREAS.get(area).put(id, clear);
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    @Override
    public int storeTmk(byte[] key, int id, int dependId) {
        return store(MASTER, key, id, dependId, null);
    }

    @Override
    public int storeTmk(byte[] key, int id, int dependId, byte[] cv) {
        return store(MASTER, key, id, dependId, cv);
    }

    @Override
    public int storePinWK(byte[] key, int id, int dependId) {
        return store(WORKING, key, id, dependId, null);
    }

    @Override
    public int storePinWK(byte[] key, int id, int dependId, byte[] cv) {
        return store(WORKING, key, id, dependId, cv);
    }

    @Override
    public int storeTDK(byte[] key, int id, int dependId) {
        return store(WORKING, key, id, dependId, null);
    }

    @Override
    public int storeTDK(byte[] key, int id, int dependId, byte[] cv) {
        return store(WORKING, key, id, dependId, cv);
    }

    @Override
    public int storeMacWK(byte[] key, int id, int dependId) {
        return store(WORKING, key, id, dependId, null);
    }

    @Override
    public int storeMacWK(byte[] key, int id, int dependId, byte[] cv) {
        return store(WORKING, key, id, dependId, cv);
    }

    @Override
    public int desEncrypt(byte[] data, int id, byte[] out) {
        return crypt(WORKING, id, data, data.length, out, Cipher.ENCRYPT_MODE);
    }

    @Override
    public int desDecrypt(byte[] data, int id, byte[] out) {
        return crypt(WORKING, id, data, data.length, out, Cipher.DECRYPT_MODE);
    }

    @Override
    public int CalculateMac(byte[] data, int id, int alg, byte[] mac) {
        try {
            byte[] chain = cipher(AREAS.get(WORKING).get(id), "CBC", Cipher.ENCRYPT_MODE,
                    Arrays.copyOf(data, (data.length + 7) / 8 * 8));
            System.arraycopy(chain, chain.length - 8, mac, 0, 8);
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    /** Waits up to timeoutS seconds for the PIN, then writes its ISO 9564 format-0 block, encrypted. */
    @Override
    public int InputPin(int timeoutS, int amount, String lenset, int id, String pan, int alg, byte[] pinblock) {
        File keypad = Ddi.file("pin");
        long end = System.currentTimeMillis() + timeoutS * 1000L;
        try {
            while (!keypad.exists()) {
                if (System.currentTimeMillis() >= end) {
                    return -1;
                }
                Thread.sleep(100);
            }
            String pin = new String(Files.readAllBytes(keypad.toPath())).trim();
            keypad.delete();
            String digits = "000000000000" + pan.replaceAll("\\D", "");
            String account = digits.substring(digits.length() - 13, digits.length() - 1);
            byte[] block = HexFormat.of().parseHex(String.format("0%X%-14s", pin.length(), pin).replace(' ', 'F'));
            byte[] accountBlock = HexFormat.of().parseHex("0000" + account);
            for (int i = 0; i < 8; i++) {
                block[i] ^= accountBlock[i];
            }
            return crypt(WORKING, id, block, 8, pinblock, Cipher.ENCRYPT_MODE);
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
