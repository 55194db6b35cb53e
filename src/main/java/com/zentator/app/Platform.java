/*
 * Holds the process-wide device handle and pinpad service that the other wrappers reach through
 * static getters. InitEnv must run first: it stores the pinpad, even when null, then builds and
 * initialises a new device handle.
 */
package com.zentator.app;

import android.util.Log;

import com.jl.Ddi;
import com.jl.pinpad.IRemotePinpad;

public final class Platform{

    /**模块版本号
     * @return 模块版本号
     */
    public static String getVersion(){

        return "V" + "1.1.0";

    }

    private static Ddi apiShadow;

    private static IRemotePinpad pinpad;
    public static void InitEnv(IRemotePinpad pinpad) {
        // A null pinpad is only logged and still stored, so Security's pinpad calls later find no
        // service.
        if (pinpad == null) {
            Log.e("Platform", "pinpad is null");
        }else{
            Log.i("Platform", "pinpad ok");
        }
        Platform.pinpad = pinpad;
        // Each InitEnv call replaces any earlier handle and runs its system init again.
        Platform.apiShadow = new Ddi();
        Platform.apiShadow.ddi_ddi_sys_init();
    }

    public static Ddi getApiShadow() {
        return apiShadow;
    }

    public static void setApiShadow(Ddi apiShadow) {
        Platform.apiShadow = apiShadow;
    }

    public static IRemotePinpad getPinpad() {
        return pinpad;
    }

    public static void setPinpad(IRemotePinpad pinpad) {
        Platform.pinpad = pinpad;
    }

}
