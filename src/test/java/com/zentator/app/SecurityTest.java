/*
 * Exercises key storage and the crypto calls of Security. Keys are stored in clear with -1 or
 * wrapped under KEKs or TMKs, with or without a 3-byte check value. DES, MAC and PIN block results
 * are then compared with Harness.des or fixed values. The last test swaps in a pinpad that throws
 * on every call, to show which checks run before the pinpad.
 */
package com.zentator.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.RemoteException;

import com.jl.pinpad.IRemotePinpad;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

public class SecurityTest extends Harness {

    static final byte[] WK = hex("1122334455667788"), DATA = hex("0102030405060708");

    /**
     * Check value: the first 3 bytes of the key's encryption of eight zero bytes.
     */
    static byte[] cv(byte[] key) throws Exception {
        return Arrays.copyOf(des(key, new byte[8]), 3);
    }

    @Test
    public void masterKeysHoldTheWorkingKeysStoredUnderThem() throws Exception {
        // tmk is a 16-byte triple DES key, and wrapped is tmk encrypted under KEY, for loading
        // under KEK 1 or 2, whose value is KEY.
        byte[] tmk = hex("FEDCBA98765432100123456789ABCDEF"), wrapped = des(KEY, tmk), out = new byte[8];
        assertEquals(0, Security.StoreKek(1, KEY));
        assertEquals(0, Security.StoreKek(2, KEY, cv(KEY)));
        assertEquals(0, Security.StoreTmk(3, KEY));
        assertEquals(0, Security.StoreTmk(4, KEY, cv(KEY)));
        assertEquals(0, Security.StoreTmk(1, 5, wrapped));
        assertEquals(0, Security.StoreTmk(2, 6, wrapped, cv(tmk)));
        // A 3-byte check value that does not match KEY is refused, so TMK 7 is never stored and
        // the PIN key under 7 below fails.
        assertNotEquals(0, Security.StoreTmk(7, KEY, new byte[3]));
        // Master 8 was never stored, so nothing can be unwrapped under it.
        assertNotEquals(0, Security.StoreTmk(8, 9, wrapped));
        assertNotEquals(0, Security.StorePinWorkingKey(7, 17, des(KEY, WK)));
        assertEquals(0, Security.StorePinWorkingKey(1, 11, des(KEY, WK)));
        assertEquals(0, Security.StorePinWorkingKey(2, 12, des(KEY, WK), cv(WK)));
        assertEquals(0, Security.StoreTDWorkingKey(3, 13, des(KEY, WK)));
        assertEquals(0, Security.StoreTDWorkingKey(4, 14, des(KEY, WK), cv(WK)));
        // Masters 5 and 6 hold tmk, so their working keys are wrapped under tmk rather than KEY.
        assertEquals(0, Security.StoreMacWorkingKey(5, 15, des(tmk, WK)));
        assertEquals(0, Security.StoreMacWorkingKey(6, 16, des(tmk, WK), cv(WK)));
        // Keys 11 to 16 all unwrap to WK whichever master held them, so each one encrypts DATA as
        // des(WK, DATA).
        for (int id = 11; id <= 16; id++) {
            assertEquals(0, Security.DesEncrypt(id, DATA, out));
            assertArrayEquals(des(WK, DATA), out);
        }
    }

    @Test
    public void desEncryptAndDecryptRoundTrip() {
        byte[] ct = new byte[16], pt = new byte[16];
        // A 16-byte key means triple DES, and DATA is padded with zeros to 16 bytes to fill two
        // blocks.
        assertEquals(0, Security.StorePinWorkingKey(-1, 20, hex("00112233445566778899AABBCCDDEEFF")));
        assertEquals(0, Security.DesEncrypt(20, Arrays.copyOf(DATA, 16), ct));
        assertEquals(0, Security.DesDecrypt(20, ct, pt));
        assertArrayEquals(Arrays.copyOf(DATA, 16), pt);
    }

    @Test
    public void genMacIsTheLastBlockOfTheChain() {
        byte[] mac = new byte[8];
        assertEquals(0, Security.StoreMacWorkingKey(-1, 21, KEY));
        // The expected MAC is the second and last block of the CBC chain under KEY.
        assertEquals(0, Security.GenMac(21, hex("4E6F77206973207457C12EFEF1202D35"), mac, Security.ANSI_X9_9));
        assertArrayEquals(hex("6A271787AB8883F9"), mac);
    }

    @Test
    public void pinBlockIsFormatZeroUnderThePinKey() throws Exception {
        byte[] block = new byte[8], clear = new byte[8];
        assertEquals(0, Security.StorePinWorkingKey(-1, 22, KEY));
        put("pin", "1234\n");
        assertEquals(0, Security.GetPinblock(22, 0, "4000001234567899", "4,6", 5, block, 0));
        assertEquals(0, Security.DesDecrypt(22, block, clear));
        // Trace: the plain block is 04 1234 FFFFFFFFFF. The PAN block is 0000 000123456789, the 12
        // digits before the check digit. XOR of the two gives 041234FEDCBA9876.
        assertArrayEquals(hex("041234FEDCBA9876"), clear);
        // A 1-second wait with no pin file left must fail.
        assertNotEquals(0, Security.GetPinblock(22, 0, "4000001234567899", "4,6", 1, block, 0));
    }

    @Test
    public void badKeysAreRefusedBeforeThePinpadWhoseFailureGivesMinusOne() {
        // Every pinpad method throws RemoteException, so any call that reaches the pinpad shows up
        // as a failure.
        Platform.setPinpad((IRemotePinpad) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IRemotePinpad.class}, (pad, method, args) -> {
                    throw new RemoteException();
                }));
        // Every store overload is covered, and the 4-argument ones pass a null check value.
        List<Function<byte[], Integer>> stores = List.of(k -> Security.StoreKek(1, k), k -> Security.StoreKek(1, k, null),
                k -> Security.StoreTmk(1, k), k -> Security.StoreTmk(1, k, null), k -> Security.StoreTmk(1, 2, k),
                k -> Security.StoreTmk(1, 2, k, null), k -> Security.StorePinWorkingKey(1, 2, k),
                k -> Security.StorePinWorkingKey(1, 2, k, null), k -> Security.StoreTDWorkingKey(1, 2, k),
                k -> Security.StoreTDWorkingKey(1, 2, k, null), k -> Security.StoreMacWorkingKey(1, 2, k),
                k -> Security.StoreMacWorkingKey(1, 2, k, null));
        for (Function<byte[], Integer> store : stores) {
            // A null key and a 12-byte key get their own error codes without reaching the pinpad.
            // The 8-byte KEY passes those checks, and the pinpad's exception turns into -1.
            assertEquals(Errno.ERR_KEY_IS_NULL, (int) store.apply(null));
            assertEquals(Errno.ERR_KEY_LEN_INVALID, (int) store.apply(new byte[12]));
            assertEquals(-1, (int) store.apply(KEY));
        }
        assertEquals(-1, Security.DesEncrypt(1, DATA, new byte[8]));
        assertEquals(-1, Security.DesDecrypt(1, DATA, new byte[8]));
        assertEquals(-1, Security.GenMac(1, DATA, new byte[8], Security.XOR));
        assertEquals(-1, Security.GetPinblock(1, 0, "4000001234567899", "4,6", 1, new byte[8], 0));
        // With no pinpad set at all, PIN entry gives -1 as well.
        Platform.setPinpad(null);
        assertEquals(-1, Security.GetPinblock(1, 0, "4000001234567899", "4,6", 1, new byte[8], 0));
    }
}
