/*
 * Loads its native libraries once, when the class is first initialized, and forwards both public
 * methods to native code: one starts an RTSP proxy for a device ID and password and returns the
 * native result, the other changes the library path.
 */
package com.welvizo.angelcare.util;

public class IPcamController 
{
	static 
	{	  
		System.loadLibrary("gnustl_shared");
		
		System.loadLibrary("apr-1");

		System.loadLibrary("vidagridpub");
		System.loadLibrary("cfgclient");
		System.loadLibrary("aasclient");
		System.loadLibrary("natclient");
		System.loadLibrary("dnsclient");
		System.loadLibrary("natwrapper");
		
		System.loadLibrary("rnatt");
		System.loadLibrary("_rtsp_proxy");
		System.loadLibrary("p2pcontroller");
	}
	 
	public native int StartRTSPProxy(String devId, String password);
	public native void changeLibPath(String libPath);

	public int startRTSPProxy(String devId, String password) 
	{
		return StartRTSPProxy(devId,password);
	}

	public void switchExecutionPath(String libPath) 
	{
		changeLibPath(libPath);
	}  
}
