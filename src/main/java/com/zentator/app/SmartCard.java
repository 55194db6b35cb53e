package com.zentator.app;

public final class SmartCard {

    
    /**打开芯片卡模块.
     * @param slot 卡槽号
     * @return 0-成功 其它-失败
     *
     */
    public static int open(int slot){

        int ret=0;

        ret = Platform.getApiShadow().ddi_iccpsam_open(slot);

        return ret;

    }


    /**轮询IC卡槽状态.
     * @param slot 卡槽号
     * @return 卡槽状态，状态值大于1时返回0
     */
    public static int poll(int slot){

        int ret=0;

        ret = Platform.getApiShadow().ddi_iccpsam_get_status(slot);
        // Any status above 1 collapses to 0, so callers see 0, 1 or a negative code.
        if(ret>1)ret=0;

        return ret;

    }


    /**激活（上电）IC卡
     * @param slot 卡槽号
     * @param atr atr数据
     * @return 0-成功 其它-失败
     */
    public static int active(int slot, byte[] atr){

        int ret=0;

        // The ATR is written into the caller's atr array, so it must be large enough for the
        // card's answer.
        ret = Platform.getApiShadow().ddi_iccpsam_poweron(slot,atr);

        return ret;

    }


    /**IC卡APDU交易. 
     * @param slot 卡槽号
     * @param c_apdu 待发送的命令
     * @param r_apdu 接收到的回复（数据结构:2字节的长度+数据）
     * @return 0-成功 其它-失败
     */
    public static int transmit(int slot, byte[] c_apdu, byte[] r_apdu){


        int ret=0;
        byte[] temp = new byte[256];
        int[] rlen = new int[1];

        // Responses are limited to 256 bytes, so r_apdu must hold up to 258 bytes including the
        // length prefix.
        ret = Platform.getApiShadow().ddi_iccpsam_exchange_apdu(slot, c_apdu, c_apdu.length, temp, rlen, 256);
         if(ret == 0) {
              // Big-endian two-byte length. A 256-byte reply stores 1, 0.
              r_apdu[0] = (byte)(rlen[0]/256);
              r_apdu[1] = (byte)(rlen[0]%256);
              // r_apdu is changed only when the exchange succeeds.
              System.arraycopy(temp, 0, r_apdu, 2, rlen[0]);
        }
        return ret;

    }


    /**关闭IC卡模块.
     * @param slot 卡槽号
     * @return 0
     */
    public static int close(int slot){

        int ret=0;
        // The close result is discarded. This method always returns 0.
        Platform.getApiShadow().ddi_iccpsam_close(slot);
        return ret;

    }

}
