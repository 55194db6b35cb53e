package com.zentator.app;

import android.util.Log;

import com.jl.Ddi;
import com.jl.pinpad.IRemotePinpad;

public final class Platform 
{
    private static Ddi apiShadow;
    private static IRemotePinpad pinpad;
    
    /**
     * Must run before any Printer or Security call, since both fetch the device from here. A null
     * pad is only logged and is stored anyway.
     */
    public static void InitEnv(IRemotePinpad pad)
    {
    	if(pad == null)
    		Log.e("Platform", "pinpad is null");
    	else
    		Log.i("Platform", "pinpad ok");
    	pinpad = pad;
        apiShadow = new Ddi();
        apiShadow.ddi_ddi_sys_init();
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
	
	public static String getVersion()
	{
		return "V1.0.5";
	}
}
