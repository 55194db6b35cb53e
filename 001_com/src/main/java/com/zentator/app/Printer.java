package com.zentator.app;

public class Printer 
{
	public static int writeESC(byte[] esc)
    {
		System.out.println("ESC Cmd is:" + Base16EnDecoder.Encode(esc));
		int ret = Platform.getApiShadow().ddi_prnt_esc(esc, esc.length);
		return ret;
    }
	
	public static int readStatus()
	{
		byte[] status = new byte[1];
		Platform.getApiShadow().ddi_prnt_esc_read(status, 1);
		
		// Java bytes are signed, so status values above 0x7F come back negative.
		return status[0];
	}
}
