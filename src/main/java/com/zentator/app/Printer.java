/*
 * Sends raw ESC command bytes to the printer, logging them as hex first, and reads back one status
 * byte.
 */
package com.zentator.app;

public class Printer{

    /**发送命令到打印
     * @param esc  ESC指令
     * @return 0-成功 其它-失败
     */
    public static int writeESC(byte[] esc) {
        int ret = 0;

        System.out.println("ESC Cmd is:" + Base16EnDecoder.Encode(esc));
        ret = Platform.getApiShadow().ddi_prnt_esc(esc,esc.length);

        return ret;
    }

    public static int readStatus(){
        byte[] s = new byte[1];
        Platform.getApiShadow().ddi_prnt_esc_read(s, 1);
        // The byte is sign-extended to int, so a status above 0x7F comes back negative.
        return s[0];
    }

}
