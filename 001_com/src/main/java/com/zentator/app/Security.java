package com.zentator.app;

import android.os.RemoteException;
import android.util.Log;

public class Security {

	static {
		// Loaded on first use of this class; the native methods at the end depend on it.
		System.loadLibrary("SDK");
	}
	public static final int XOR = 0x00;
	public static final int ANSI_X9_9 = 0x01;
	public static final int ANSI_X9_19 = 0x02;
	public static final int CUP = 0x03;
	
	public static final int MK_AREA = 0x00;
	public static final int WK_AREA = 0x01;
	
	public static final byte ENCRYPT = 0x01;
	public static final byte DERYPT = 0x00;
	
	public static int open(){
		int ret = 0;
		ret = Platform.getApiShadow().ddi_innerkey_open();
		return ret;
	}
	
	public static interface OnSaveTmkListner {
		int onSave(byte[] tmk);
	}
	private static final String TAG = "Secutiry";
	
	public static final int KEYTYPE_MK = 0;
	public static final int KEYTYPE_PINWK = 1;
	public static final int KEYTYPE_TDWK = 2;
	public static final int KEYTYPE_MACWK = 3;
	
	/**
	 * Stored through storeTmk with -1 as the parent index, the same as the one-argument StoreTmk.
	 * Keys must be 8 or 16 bytes, and a RemoteException yields -1.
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
	 * mkid is passed as the parent index, so tmk is stored under that existing key rather than at
	 * -1.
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
	 * tmkid names the master key under which the PIN key is stored. Length rules and the -1 on
	 * RemoteException match the other store methods.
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
	
	/**
	 * Uses the inner key through Ddi, unlike DesEncrypt and DesDecrypt, which go through the
	 * pinpad service.
	 */
	public static int Des(int kid, byte[] in, byte[] out, byte flag)
	{
		int ret = 0;
		// Any flag other than ENCRYPT or DERYPT skips both branches and returns 0.
		switch(flag)
		{
		case DERYPT:
			// pad to a multiple of 8 bytes
			byte[] ent = new byte[(out.length+7)/8*8];
			
			System.arraycopy(in, 0, ent, 0, out.length);
			
			ret = Platform.getApiShadow().ddi_innerkey_decrypt(1, kid, ent.length, ent, in);
			break;
		case ENCRYPT:
			// pad to a multiple of 8 bytes
			byte[] pt = new byte[(in.length+7)/8*8];
			
			// The tail stays zero, so 13 input bytes become 16. out must have room for the padded
			// length.
			System.arraycopy(in, 0, pt, 0, in.length);
			
			ret = Platform.getApiShadow().ddi_innerkey_encrypt(1, kid, pt.length, pt, out);
			break;
		}
		
		return ret;	
	}
	
	public static int DesEncrypt(int kid, byte[] pt, byte[] ct)
	{
		int ret = 0;
		
		try{
			ret = Platform.getPinpad().desEncrypt(pt, kid, ct);
		}catch(RemoteException e){
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;		
	}
	
	public static int DesDecrypt(int kid, byte[] ct, byte[] pt)
	{
		int ret = 0;
		
		try{
			ret = Platform.getPinpad().desDecrypt(ct, kid, pt);
		}catch(RemoteException e){
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;	
	}
	
	public static int GetPinblock(int twkid, int maxlen, String pan, String pin_lenset, int timeoutS, byte[] pinblock, int alg)
	{
		int ret = 0;
		
		// This is 5 s longer than the PIN entry timeout, so the service call is not cut off first;
		// 60 s gives 65000 ms.
		Platform.getApiShadow().ddi_sys_set_timeout(timeoutS*1000 + 5000);
		try{
			if(Platform.getPinpad() == null)
			{
				Log.e(TAG, "pinpad is null");
				return -1;
			}
			ret = Platform.getPinpad().InputPin(timeoutS, maxlen, pin_lenset, twkid, pan, alg, pinblock);
		}
		catch(RemoteException e) {
			Platform.getApiShadow().ddi_sys_set_timeout(30000);
			
			e.printStackTrace();
			ret = -1;
		}
		
		// Puts back the 30 s default once entry ends, whether it succeeded or threw.
		Platform.getApiShadow().ddi_sys_set_timeout(30000);
		return ret;
	}
	
	private static void xor_block(byte[] block1, byte[] block2, int bl2_offset)
	{
		if(block1 == null || block2 == null)
			return;
		
		if((block1.length < block2.length))
			return;
			
		for(int i = 0; i < block1.length; i++)
			block1[i] ^= block2[i+bl2_offset];			
	}
	
	public static int GenMac(int mackid, byte[] in, byte[] mac, int mode)
	{
		// Starting at -1 makes a RemoteException return -1 without another assignment.
		int ret = -1;
		
		try{
			ret = Platform.getPinpad().CalculateMac(in,mackid,mode, mac);
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/* JNI INTERFACES */	
	public static native void CancelReceiveTmk();
	public static native int GetPinblock(int kid, byte[] encpinkey, byte[] pinblock, int alg, byte flag, byte[] Pinblock);
	public static native int GetMac(int kid,byte[] caldata,int len, byte[] mac);
	public static native int Init(String devpath);
	public static native int Des(int kid, byte[] pt, byte[] ct);
	public static native int ReciveTmk(OnSaveTmkListner ns);
}
