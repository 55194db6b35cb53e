/*
 * Drives the barcode scanner through the shared device handle. open powers it, trigger or
 * triggerPresentactionMode starts scanning, readCode polls for data until a timer sets a flag, and
 * close powers it off. The volatile btimeout flag is shared by readCode, its timer thread and
 * close, so a close from another thread ends a pending read.
 */
package com.zentator.app;

import java.util.Timer;
import java.util.TimerTask;

public final class Scanner {

    private static String TAG = "Scanner";
    /**
     * 开启扫描模组的电源
     */
    public static void open() {
        Platform.getApiShadow().ddi_scann_Open();
    }

    /**
     * 打开扫描模块，并扫一次条码。
     */
    public static void trigger() {
        Platform.getApiShadow().ddi_scann_code();
    }

    /**
     * 打开扫描引擎,在阅读的时间内连续读取条码。
     *
     * @param lasttime 超时时间,单位ms
     */
    public static void triggerPresentactionMode(int lasttime) {
        Platform.getApiShadow().ddi_scann_continuous_code(lasttime);
    }


    /**
     * 超时定时
     */
    static volatile boolean btimeout = false;

    /**
     * 超时读取条码
     * @param timeout 超时时间
     *
     * @return 返回读取的条码
     */
    public static String readCode(int timeout) {
        Timer timer = new Timer();

        // The flag is reset before scheduling so that one left set by an earlier timeout or close
        // does not end this read at once.
        btimeout = false;
        //创建定时器任务
        TimerTask tt = new TimerTask() {
            public void run() {
                btimeout = true;
            }
        };
        //启动定时器，在指定时间后触发run方法
        timer.schedule(tt, timeout);

        //循环去检测条码数据，如果超时，则方法在返回null，否则读取到数据就认为成功返回
        while (!btimeout) {
            // Null or blank data keeps the loop polling, and the first non-blank result is trimmed
            // and returned after the timer is cancelled.
            byte[] barcode = Platform.getApiShadow().ddi_scann_read_data(timeout);
            if(barcode!=null && new String(barcode).trim().length() > 0){
                timer.cancel();
                return new String(barcode).trim();
            }
        }
        // Cancelling ends the timer's thread, and null here means the timeout fired or close was
        // called.
        timer.cancel();
        return null;
    }

    /**
     * 关闭扫描电源
     */
    public static void close() {
        // 置超时标志，结束正在进行的读取循环
        btimeout = true;

        Platform.getApiShadow().ddi_scann_power_off();
    }
}
