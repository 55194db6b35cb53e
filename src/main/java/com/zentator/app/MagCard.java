/*
 * Reads magnetic stripe tracks through the shared device handle from Platform, in the order open,
 * readTracks, close, each returning the device's status code unchanged.
 */
package com.zentator.app;

import android.util.Log;

//磁条卡操作


public class MagCard{

    /**打开磁条卡设备
     * @return 0-成功;其它-失败
     **/
    public static int open(){

        int ret=0;

        ret = Platform.getApiShadow().ddi_mag_open();

        return ret;
    }

    /**读磁条卡
     *
     * @param T1，T2，T3  磁道信息
     * @return 0-成功 其它-失败
     */
    public static int readTracks(byte[] T1, byte[] T2, byte[] T3) {

        int ret=0;

        String track1, track2, track3;
        // The raw tracks land in scratch buffers of 140, 40 and 140 bytes, and the trimmed text
        // length decides how many bytes are copied out.
        byte[] t1 = new byte[140];
        byte[] t2 = new byte[40];
        byte[] t3 = new byte[140];

        ret = Platform.getApiShadow().ddi_mag_read(t1, t2, t3);

        // The caller's arrays are written only when the read returns 0, and otherwise they keep
        // their old content.
        if(ret==0){

        track1 = new String(t1).trim();
        track2 = new String(t2).trim();
        track3 = new String(t3).trim();

        // 只记录长度，磁道数据属于敏感信息
        Log.e("Magnetic card","T1 len:" +track1.length());
        Log.e("Magnetic card","T2 len:" +track2.length());
        Log.e("Magnetic card","T3 len:" +track3.length());

        //返回数据结构,数据长度是：1字节的长度+数据,比如：1+"t1",1+"t2",1+"t3". 
        T1[0] = (byte)track1.length();
        System.arraycopy(t1, 0, T1,0+1,track1.length());

        T2[0] = (byte)track2.length();
        System.arraycopy(t2, 0, T2,0+1,track2.length());

        T3[0] = (byte)track3.length();
        System.arraycopy(t3, 0, T3,0+1,track3.length());
        }

        return ret;
    }


    /**关闭磁条卡设备
     * @return 0-成功 其它-失败
     **/
    public static int close(){

        int ret=0;

        ret = Platform.getApiShadow().ddi_mag_close();

        return ret;
    }

}
