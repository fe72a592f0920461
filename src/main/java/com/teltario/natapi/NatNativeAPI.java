package com.teltario.natapi;

import android.util.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class NatNativeAPI
{
	protected String last_lib_version = "2.1.1.15";
	protected String DefaultLibName = "natnl";
	protected String CurrentLib = DefaultLibName+"-"+last_lib_version;

	/**
	 * Loads the default library named by CurrentLib; any of the native methods below fails with
	 * UnsatisfiedLinkError unless a loader has succeeded first.
	 */
	public void LoaAndroidNatLib()
	{
        Log.e("JAVA","Load last library");
		try
		{
			System.loadLibrary(CurrentLib);
		}
		catch(Exception ex)
		{
			Log.e("JAVA","No "+CurrentLib+" found");
		}
	}

	public void LoaAndroidNatLib(final String lib_version)
	{
        Log.e("JAVA","load library natnl version "+lib_version);
		if(lib_version.indexOf("-") == -1)
		{
			Log.e("JAVA","No found library. Load last library");
			try
			{
				System.loadLibrary(CurrentLib);
			}
			catch(Exception ex)
			{
				Log.e("JAVA","No "+CurrentLib+" found");
			}
		}
		else
		{
        	Log.e("JAVA","LoadLibrary: "+lib_version);
        
			try
			{
				System.loadLibrary(lib_version);
			}
			catch(Exception ex)
			{
				Log.e("JAVA","No lib"+lib_version+" found");
			}
		}
	}

	/**
	 * Takes a file path for System.load instead of a name for loadLibrary.
	 */
	public void LoadAppletLib(final String sLibPath)
	{
		try
		{
			// Loading runs inside doPrivileged, and the action always returns null.
			AccessController.doPrivileged
			(
				new PrivilegedAction() 
				{
					@Override
					public Object run() 
					{
						try
						{
							System.out.println("LoadAppletLib " + sLibPath);
							System.load(sLibPath);
						}
						catch (Exception ex)
						{
							System.out.println("Unable to load " + sLibPath);
						}
						return null;
					}
				}
			);
		}
		catch (Exception ex)
		{
			System.out.println("Unable to load " + sLibPath);
		}
	}

    public static native String  NatLibVersion();
	public static native int  NatLibInit(NatConfig config);
	public static native int  NatLibInit(NatConfig config, NatCallback cb, String app_data);
	public static native int  NatLibInit(NatConfig config, String useSharedTask);
	public static native int  NatSetCfg(NatConfig config);
	public static native int  NatDeinit();
	public static native int  NatDeinit(int instance_id);
	public static native int  NatDeinitAll();
	/**
	 * The deprecated call forms take separate arguments; CallInfo has fields for the same caller,
	 * callee, instance, timeout and port values.
	 */
	@Deprecated
	public static native int  NatMakeCall(String caller, String callee, int instace_id, int timeout_sec, NatTnlPort tnlPort[], NatTnlInfo result);
	@Deprecated
	public static native int  NatMakeCall(String caller, String callee, int instace_id, int timeout_sec, NatTnlPort tnlPort[], int tnlPortCount, NatTnlInfo result);
	/**
	 * Fills the passed NatTnlInfo; NatTnlInfo's constructor already allocates its nested para and
	 * retry_count objects.
	 */
	public static native int  NatMakeCall(CallInfo tnlCfg, NatTnlInfo result);
	public static native int  NatHangupcall(int call_id);
	public static native int  NatHangupcall(int call_id, int instance_id);
	public static native int  NatTunnelPort(int call_id, int instance_id, int tnl_type, NatTnlPort map_port[]);
	public static native int  NatTunnelPort(int call_id, int instance_id, int tnl_type, NatTnlPort map_port[], int port_count);
	public static native int  NatReadTnlStatus(int call_id);
	public static native int  NatSendIM(InstantMessage im);
	public static native int  NatSendIMToRemoteProcess(InstantMessageWithProcName im);			// Send IM to remote process
	public static native int  NatReadTnlInfo(int call_id, NatTnlInfo tnl_info);
	public static native int  NatReadTnlInfo(int call_id, NatTnlInfo tnl_info, int instance_id);
	public static native int  NatInstantMsgPort(final int call_id, final int tnl_type, final NatImPort imPort[]);
	public static native int  NatInstantMsgPort(final int call_id, final int instance_id, final int tnl_type, final NatImPort imPort[]);
	public static native int  NatDetectNatType(final String stunServer);
	@Deprecated
	public static native int  NatPoolDump(int tnlType);
    @Deprecated
	public static native int  NatPoolDump(int tnlType, int instance_id);
	@Deprecated
	public static native int  NatUpdateCfg(NatConfig natCfg);
	@Deprecated
	public static native int  NatUpdateCfg(NatConfig natCfg, int instance_id);
    public static native int  NatReadTnlTransferSpeed(int call_id, NatTransferSpeed speed);
    public static native int  NatReadTnlTransferSpeed(int call_id, NatTransferSpeed speed, int instance_id);
    public static native int  NatSetTnlTransferSpeedLimit(int call_id, NatTransferSpeed speed);
    public static native int  NatSetTnlTransferSpeedLimit(int call_id, NatTransferSpeed speed, int instance_id);
    public static native int  NatRegDevice();
    public static native int  NatRegDevice(int instance_id);
    public static native int  NatUnRegDevice();
    public static native int  NatUnRegDevice(int instance_id);
    public static native int  NatSetMaxInstances(int max_instances);
    
}
