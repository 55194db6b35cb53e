package com.zentator.app;

/**
 * 
 * <p>文件说明：非接读卡器API</p>
 */
public class Rfid{

	/**打开非接读写器并上电
	 * @return  0-成功 其它失败
	 */
	public static int open(){

		int ret = 0;

		// Power-on is attempted only after a successful open. Otherwise the open error is
		// returned.
		ret = Platform.getApiShadow().ddi_rf_open();
        if(ret == 0) ret = Platform.getApiShadow().ddi_rf_poweron(0x07);
		return ret;

	}

	/**检查非接设备状态，检测到卡（状态3或4）时激活该卡
	 * @return 设备状态，或激活结果
	 */
	public static int poll(){

		int ret = 0;

		ret = Platform.getApiShadow().ddi_rf_get_status();
		// On status 3 or 4 the result becomes the activation code. A 0 can then mean either a
		// status of 0 or a successful activation.
		if(ret == 3 || ret == 4) ret = active((byte)0x07);

		return ret;

	}


	/**激活非接触式IC卡
	 * @param  uid  未使用，默认传0x07
	 * @return 0-成功 其它-失败
	 */
	public static int active(byte uid){

		int ret = 0;

		ret = Platform.getApiShadow().ddi_rf_activate();

		return ret;

	}



	/**非接触式IC卡APDU交易
	 * @param c_apdu  发送的apdu  
	 * @param r_apdu  返回的apdu  （数据结构:2字节的长度+数据）
	 * @return 0-成功 其它-失败
	 */
	public static int transmit(byte[] c_apdu, byte[] r_apdu){

		int ret = 0;

		int[] r_apdulen = new int[1];  
		byte[] tmp = new byte[300];

		ret = Platform.getApiShadow().ddi_rf_exchange_apdu(c_apdu, c_apdu.length, tmp, r_apdulen, 300);
        if(ret == 0) {
              // Length is stored big-endian in two bytes. For 258 bytes: r_apdu[0] = 1, r_apdu[1]
              // = 2.
              r_apdu[0] = (byte)(r_apdulen[0]/256);
              r_apdu[1] = (byte)(r_apdulen[0]%256);
              // r_apdu must hold 2 + response length, up to 302 bytes for the 300-byte limit.
              System.arraycopy(tmp, 0, r_apdu, 2, r_apdulen[0]);
        }
		return ret;

	}

	/**关闭非接设备
	 * @return 0-成功 其它-失败
	 */
	public static int close(){

		int ret=0;

		ret = Platform.getApiShadow().ddi_rf_close();

		return ret;

	}

}
