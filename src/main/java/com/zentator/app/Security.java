/*
 * Handles key injection, DES, PIN entry and MAC for the terminal over two back ends. The Store
 * methods, DesEncrypt, DesDecrypt, GetPinblock and GenMac call the pinpad service held by
 * Platform, while open and the four-argument Des use the device handle's inner-key calls. Every
 * Store method first returns ERR_KEY_IS_NULL for a null key and ERR_KEY_LEN_INVALID for any length
 * other than 8 or 16, then forwards the key and turns a RemoteException into -1. Overloads taking
 * cv pass a check value, and those without it use the shorter pinpad calls.
 */
package com.zentator.app;

import android.os.RemoteException;
import android.util.Log;

public class Security {

	/**
	 * 算法参数 各种算法
     * The Constant XOR 异或算法
     */
    public  final static int XOR = 0;

    /** ANSI X9.9. */
    public  final static int ANSI_X9_9 = 1;

	 /** ANSI X9.19. */
	 public  final static int ANSI_X9_19 = 2;

	 /** CUP Algorithm. */
	 public  final static int CUP = 3;

	public static final int MK_AREA = 0;

	public static final int WK_AREA = 1;

	/**
	 * These are the mode values for Des(int, byte[], byte[], byte): 1 encrypts, 0 decrypts, and
	 * any other value does nothing and returns 0.
	 */
	public static final byte ENCRYPT = 1;

	public static final byte DERYPT = 0;

	private static final String TAG = "Secutiry";

	public static final int KEYTYPE_MK = 0;

	public static final int KEYTYPE_PINWK = 1;

	public static final int KEYTYPE_TDWK = 2;

	public static final int KEYTYPE_MACWK = 3;



	/**
	 * The native methods are implemented in the SDK library that the static block at the end of
	 * the class loads.
	 */
	public static native int Init(String sn);
	    
	public static native int ReciveTmk(OnSaveTmkListner savelistner);

	public interface OnSaveTmkListner{
	    public int onSave(byte[] tmk);
	}

	public static native void CancelReceiveTmk();

	public static native int GetPinblock(int id, byte[] pantext, byte[] message, int timeOutS, byte option, byte[] outPin);

	public static native int GetMac(int id, byte[] msgIn, int alg, byte[] mac);

	public static native int Des(int id, byte[] input, byte[] output);

	/**安全器打开.
     * @return 0-成功其它-失败
     */
    public static int open(){

        // This opens the inner-key device that the four-argument Des uses, which none of the
        // pinpad-backed methods call.
        int ret = 0;

        ret = Platform.getApiShadow().ddi_innerkey_open();

        return ret;

    }

	/**自定义注入KEK
	 * @param id 密钥组ID
	 * @param key 密钥 长度为8或16字节
	 * @param cv 密钥校验值
	 * @return 0-成功  其它-失败
	 */
	public static int StoreKek(int id, byte[] key, byte[] cv) {

		int ret = 0;
		// A null key returns -1000 before Platform is touched, so this check works even before
		// InitEnv.
		if (key == null) {
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}

		// Only 8 or 16 bytes pass; for example a 24-byte key returns -1001.
		if (key.length != 8 && key.length != 16) {
			System.out.println("key length invalid! should only be 8 or 16, current is:" + key.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		try {
			// This is stored with storeTmk and a depend id of -1, the same call that StoreTmk(int,
			// byte[], byte[]) makes.
			ret = Platform.getPinpad().storeTmk(key, id, -1, cv);
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}


	/**自定义注入TMK
	 * @param id 密钥组ID
	 * @param key 密钥 长度为8或16字节
	 * @param cv 密钥校验值
	 * @return 0-成功  其它-失败
	 */
	public static int StoreTmk(int id, byte[] key, byte[] cv) {

		int ret = 0;
		if (key == null) {
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}

		if (key.length != 8 && key.length != 16) {
			System.out.println("key length invalid! should only be 8 or 16, current is:" + key.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		try {
			ret = Platform.getPinpad().storeTmk(key,id,-1,cv);
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}


	/**自定义注入TMK
	 * @param dependId 加密该密钥的密钥ID，不使用时为-1
	 * @param id 密钥组ID
	 * @param key 密钥 长度为8或16字节
	 * @param cv 密钥校验值
	 * @return 0-成功  其它-失败
	 */
	public static int StoreTmk(int dependId, int id, byte[] key, byte[] cv) {

		int ret = 0;
		if (key == null) {
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}

		if (key.length != 8 && key.length != 16) {
			System.out.println("key length invalid! should only be 8 or 16, current is:" + key.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		try {
			// dependId goes to the pinpad as the id of the key that wraps this one, and the doc
			// gives -1 as the unused value.
			ret = Platform.getPinpad().storeTmk(key, id, dependId, cv);
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}


	/**自定义注入PINWK
	 * @param dependId TMK KeyID
	 * @param id 密钥组ID
	 * @param key 密钥 长度为8或16字节
	 * @param cv 密钥校验值
	 * @return 0-成功  其它-失败
	 */
	public static int StorePinWorkingKey(int dependId, int id, byte[] key, byte[] cv) {

		int ret = 0;
		if (key == null) {
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}

		if (key.length != 8 && key.length != 16) {
			System.out.println("key length invalid! should only be 8 or 16, current is:" + key.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		try{
			// storePinWK takes the key, then its own id, then dependId, the reverse of this
			// method's argument order.
			ret = Platform.getPinpad().storePinWK(key, id, dependId, cv);
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}


	/**自定义注入TDK
	 * @param dependId TMK KeyID
	 * @param id 密钥组ID
	 * @param key 密钥 长度为8或16字节
	 * @param cv 密钥校验值
	 * @return 0-成功  其它-失败
	 */
	public static int StoreTDWorkingKey(int dependId, int id, byte[] key, byte[] cv) {

		int ret = 0;
		if (key == null) {
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}

		if (key.length != 8 && key.length != 16) {
			System.out.println("key length invalid! should only be 8 or 16, current is:" + key.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		try {
			// The argument order matches storePinWK: key, id, then the TMK id.
			ret = Platform.getPinpad().storeTDK(key, id, dependId, cv);
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}



	/**自定义注入Mac_WK
	 * @param dependId TMK KeyID
	 * @param id 密钥组ID
	 * @param key 密钥 长度为8或16字节
	 * @param cv 密钥校验值
	 * @return 0-成功  其它-失败
	 */
	public static int StoreMacWorkingKey(int dependId, int id, byte[] key, byte[] cv) {

		int ret = 0;
		if (key == null) {
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}

		if (key.length != 8 && key.length != 16) {
			System.out.println("key length invalid! should only be 8 or 16, current is:" + key.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}

		try {
			// The argument order matches the other working-key calls: key, id, then the TMK id.
			ret = Platform.getPinpad().storeMacWK(key, id, dependId, cv);
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}
        return ret;

	}
	/**
	 * This variant carries no check value: it runs the same checks, then calls the three-argument
	 * storeTmk with a depend id of -1.
	 */
	public static int StoreKek(int kid, byte[] key)
	{
		int ret = 0;
		
		if(key == null)
		{
			System.out.println("key is null");
			
			return Errno.ERR_KEY_IS_NULL;
		}
		
		if(key.length != 8 && key.length != 16)
		{
			System.out.println("key length invalid! should only be 8 or 16, current is:" + key.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		
		try{
			ret = Platform.getPinpad().storeTmk(key, kid, -1);
		}catch(RemoteException e){
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	/**
	 * The bytes in dependTmk are stored under kid with no wrapping key (-1), so this matches
	 * StoreKek(int, byte[]).
	 */
	public static int StoreTmk(int kid, byte[] dependTmk)
	{
		int ret = 0;
		
		if(dependTmk == null)
		{
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}
		
		if(dependTmk.length != 8 && dependTmk.length != 16)
		{
			System.out.println("key length invalid! should only be 8 or 16, current is:" + dependTmk.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		
		try{
			ret = Platform.getPinpad().storeTmk(dependTmk, kid, -1);
		}catch(RemoteException e){
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	
	
	/**
	 * mkid goes to the pinpad as the wrapping key's id and kid as the slot for tmk.
	 */
	public static int StoreTmk(int mkid, int kid, byte[] tmk)
	{
		int ret = 0;
		
		if(tmk == null)
		{
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}
		
		if(tmk.length != 8 && tmk.length != 16)
		{
			System.out.println("key length invalid! should only be 8 or 16, current is:" + tmk.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		
		try{
			ret = Platform.getPinpad().storeTmk(tmk, kid, mkid);
		}catch(RemoteException e){
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * tmkid names the key that this working key depends on, and no check value is sent.
	 */
	public static int StorePinWorkingKey(int tmkid, int kid, byte[] wk)
    {
		int ret = 0;
		
		if(wk == null)
		{
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}
		
		if(wk.length != 8 && wk.length != 16)
		{
			System.out.println("key length invalid! should only be 8 or 16, current is:" + wk.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		
		try{
			ret = Platform.getPinpad().storePinWK(wk, kid, tmkid);
		}catch(RemoteException e){
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
    }
	
	/**
	 * Like the other cv-free working-key methods, this passes the key, kid, then tmkid.
	 */
	public static int StoreTDWorkingKey(int tmkid, int kid, byte[] tdwk)
	{
		int ret = 0;
		
		if(tdwk == null)
		{
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}
		
		if(tdwk.length != 8 && tdwk.length != 16)
		{
			System.out.println("key length invalid! should only be 8 or 16, current is:" + tdwk.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		
		try{
			ret = Platform.getPinpad().storeTDK(tdwk, kid, tmkid);
		}catch(RemoteException e){
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * Like the other cv-free working-key methods, this passes the key, kid, then tmkid.
	 */
	public static int StoreMacWorkingKey(int tmkid, int kid, byte[] macwk)
	{
		int ret = 0;
		
		if(macwk == null)
		{
			System.out.println("key is null");
			return Errno.ERR_KEY_IS_NULL;
		}
		
		if(macwk.length != 8 && macwk.length != 16)
		{
			System.out.println("key length invalid! should only be 8 or 16, current is:" + macwk.length);
			return Errno.ERR_KEY_LEN_INVALID;
		}
		
		try{
			ret = Platform.getPinpad().storeMacWK(macwk, kid, tmkid);
		}catch(RemoteException e){
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}


	/**DES加解密
	 * @param id  密钥ID
	 * @param plaintext 明文（加密时为输入，解密时为输出）
	 * @param encipheredText 密文（加密时为输出，解密时为输入）
	 * @param mode 1加密  0解密
	 * @return 0-成功
	 */
	public static int Des(int id, byte[] plaintext, byte[] encipheredText,byte mode){

		int ret = 0;

		// Only DERYPT (0) and ENCRYPT (1) are handled, and any other mode leaves ret at 0 with
		// nothing written.
		switch (mode){
			case DERYPT:
				// The input is zero-padded up to a multiple of 8, so 13 bytes become (13+7)/8*8 =
				// 16 with 3 zero bytes added, while an 8-byte input stays 8 bytes.
				byte[] ent = new byte[((encipheredText.length+7)/8)*8];
				System.arraycopy(encipheredText, 0, ent, 0, encipheredText.length);
				ret = Platform.getApiShadow().ddi_innerkey_decrypt(1, id, ent.length, ent, plaintext);
				break;
			case ENCRYPT:
				// Plaintext is padded the same way, so 20 bytes become 24 before encryption.
				byte[] pt = new byte[((plaintext.length+7)/8)*8];
				System.arraycopy(plaintext, 0, pt, 0, plaintext.length);
				ret = Platform.getApiShadow().ddi_innerkey_encrypt(1, id, pt.length, pt, encipheredText);
				break;

		}
		return ret;

	}


	/**DES加密
	 * @param id keyID
	 * @param input 待加密的数据
	 * @param out_pin 传出加密后数据
	 * @return 0-成功  其它-失败
	 */
	public static int DesEncrypt(int id, byte[] input, byte[] out_pin) {

		int ret = 0;
		try {
			// Unlike Des, this goes to the pinpad service and the input is passed without padding.
			ret = Platform.getPinpad().desEncrypt(input, id, out_pin);
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;

	}

	/**DES解密
	 * @param id keyID
	 * @param input 待解密的数据
	 * @param out_pin 传出解密后的数据
	 * @return 0-成功  其它-失败
	 */
	public static int DesDecrypt(int id, byte[] input, byte[] out_pin) {

		int ret = 0;
		try {
			ret = Platform.getPinpad().desDecrypt(input, id, out_pin);
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;

	}

	/**获得PinBlock
	 * @param id keyID
	 * @param amount 金额
	 * @param pan 卡号
	 * @param lenset PIN长度设置
	 * @param timeOutS 输入超时时间，单位为秒
	 * @param pinblock 用于存储PIN_Block的返回值
	 * @param alg 算法
	 * @return 0-成功   其它-失败
	 */
	public static int GetPinblock(int id, int amount, String pan, String lenset, int timeOutS, byte[] pinblock, int alg){
		int ret = 0;
		// The device timeout is raised to the PIN timeout plus 5 s for the entry, so 60 s gives
		// 65000 ms, and it is set to 30000 ms after the pinpad call.
		Platform.getApiShadow().ddi_sys_set_timeout(timeOutS*1000 + 5000);
        try {
            if (Platform.getPinpad() == null) {
                Log.e(TAG, "pinpad is null");
                return -1;
            }
            // amount, lenset, id, pan and alg are passed to the pinpad as they are, and the
            // pinpad's return code becomes the result.
            ret = Platform.getPinpad().InputPin(timeOutS, amount, lenset, id, pan, alg, pinblock);
        } catch (RemoteException e) {
			Platform.getApiShadow().ddi_sys_set_timeout(30000);
			
            e.printStackTrace();
            ret = -1;
        }
		
		Platform.getApiShadow().ddi_sys_set_timeout(30000);
        return ret;
	}

	/**
	 * Each byte of block1 is XORed in place with block2[i + bl2_offset] for every i in block1.
	 * Nulls or a block1 shorter than block2 leave block1 untouched, so two 8-byte blocks at offset
	 * 0 are combined byte by byte.
	 */
	private static void xor_block(byte[] block1,byte[] block2,int bl2_offset){
		if (block1 == null || block2 == null) {
			return;
		}
		if (block1.length < block2.length) {
			return;
		}
		for (int i = 0; i < block1.length; i++) {
			block1[i] ^= block2[i + bl2_offset];
		}
	}

	/**算MAC
	 * @param id keyID
	 * @param pucMsgin 输入数据
	 * @param alg 算法  XOR,ANSI_X9_9,ANSI_X9_19,CUP
	 * @param out_mac 生成的MAC
	 * @return 0-成功   其它-失败
	 */
	public static int GenMac(int id, byte[] pucMsgin, byte[] out_mac, int alg) {
		// ret starts at -1, so a RemoteException, which is only printed, returns -1; otherwise the
		// pinpad's code is returned, with alg taking XOR (0) through CUP (3).
		int ret = -1;
        try {
            ret = Platform.getPinpad().CalculateMac(pucMsgin, id, alg, out_mac);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
	}

	static{
	  // The SDK native library is loaded when the class is first initialised, and if it cannot be
	  // loaded the error stops class initialisation, so no method here can run.
	  System.loadLibrary("SDK");
	}

}
