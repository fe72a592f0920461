/*
 * An eagerly created singleton that, when constructed, takes the shared wifi manager and starts
 * with an empty, untyped results list.
 */
package com.teltario.network;

import java.util.ArrayList;

public class AppGlobalNetworkDiagnosis
{
	private AppGlobalWifiManager wifiManager = null;
	private ArrayList diagnosisResults = null;
	private static AppGlobalNetworkDiagnosis instance = new AppGlobalNetworkDiagnosis();

	private AppGlobalNetworkDiagnosis()
	{
		wifiManager = AppGlobalWifiManager.getInstance();
		diagnosisResults = new ArrayList();
	}
}
