/*
 * Calls three storage-service endpoints by POSTing JSON through ParseFunction.sendJsonRequest,
 * with a product code as the cookie sid. Each method copies the reply's top-level fields into
 * resultData as strings and returns the reply's "status" field parsed as an int. It returns 99 on
 * invalid input, no reply or any exception.
 */
package com.teltario.natnl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StorageWebAPI {
	/**
	 * Get Router shared file
	 */
	public static int getRouterFile(String strAccessToken, String strDeviceHashmac, String strFileName, HashMap resultData) {
		//Check value
		if (strAccessToken.isEmpty() || strDeviceHashmac.isEmpty() || strFileName.isEmpty() || resultData == null) {
			// 99 is the shared failure code; resultData is left as it was when validation fails.
			return 99;
		}
		// Cleared only after validation, so previous results never mix with this call's data.
		resultData.clear();

		//Initial variable
		String strSid = NatnlConfig.productCodeWeb;
		// Requires the configured prefix to give an https URL, since sendJsonRequest casts to
		// HttpsURLConnection.
		String strRequestUrl = NatnlConfig.httpsPrefix + NatnlConfig.webStorageHost + "/router_get_file";
		HashMap hmParams = new HashMap();
		hmParams.put("access_token", strAccessToken);
		hmParams.put("devicehashmac", strDeviceHashmac);
		hmParams.put("file_name", strFileName);

		try {
			//Send request
			JSONObject jsonResult = ParseFunction.sendJsonRequest("POST", strRequestUrl, strSid, hmParams);
			if (jsonResult != null) {
				Map jsonMapResult = ParseFunction.jsonToMap(jsonResult);
				Iterator<String> keySetIterator = jsonMapResult.keySet().iterator();
				while (keySetIterator.hasNext()) {
					String key = (String) keySetIterator.next();
					// Values are flattened with toString(), so nested objects or arrays become Map
					// or List text and a JSON null becomes "null".
					resultData.put(key, jsonMapResult.get(key).toString());
				}
				// A missing or non-numeric "status" throws and ends in 99, but resultData keeps
				// the fields already copied.
				return Integer.parseInt((String) resultData.get("status"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Reached when the request failed, for example on a non-200 status.
		return 99;
	}

	/**
	 * Get Router shared file list
	 */
	public static int listRouterFiles(String strAccessToken, String strDeviceHashmac, HashMap resultData) {
		//Check value
		if (strAccessToken.isEmpty() || strDeviceHashmac.isEmpty() || resultData == null) {
			// 99 here means missing input; resultData is untouched.
			return 99;
		}
		// Cleared after validation; on a later failure it may hold partial reply data.
		resultData.clear();

		//Initial variable
		String strSid = NatnlConfig.productCodeWeb;
		String strRequestUrl = NatnlConfig.httpsPrefix + NatnlConfig.webStorageHost + "/router_list_file";
		HashMap hmParams = new HashMap();
		hmParams.put("access_token", strAccessToken);
		hmParams.put("devicehashmac", strDeviceHashmac);

		try {
			//Send request
			JSONObject jsonResult = ParseFunction.sendJsonRequest("POST", strRequestUrl, strSid, hmParams);
			if (jsonResult != null) {
				Map jsonMapResult = ParseFunction.jsonToMap(jsonResult);
				Iterator<String> keySetIterator = jsonMapResult.keySet().iterator();
				while (keySetIterator.hasNext()) {
					String key = (String) keySetIterator.next();
					resultData.put(key, jsonMapResult.get(key).toString());
				}
				// Returns the server's own status code, which can differ from 99 only when the
				// reply parsed and had a numeric "status".
				return Integer.parseInt((String) resultData.get("status"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 99;
	}

	/**
	 * Check the user ticket for a device
	 */
	public static int checkToken(String strCusId, String strUserTicket, String strDeviceHashmac, HashMap resultData) {
		//Check value
		if (strCusId.isEmpty() || strUserTicket.isEmpty() || strDeviceHashmac.isEmpty() || resultData == null) {
			// Every string must be non-null as well as non-empty, or isEmpty throws
			// NullPointerException.
			return 99;
		}
		resultData.clear();

		//Initial variable
		int dmApiLevel = NatnlConfig.retryLimit;
		String strSid = "";
		// After the check above, the first two conditions are always true here. The choice
		// therefore depends only on whether the customer id contains the fixed ddns domain, which
		// selects the second product code.
		if (!strCusId.isEmpty() && !strUserTicket.isEmpty() && !strCusId.contains("@ddns.example")) {
			strSid = NatnlConfig.productCodeWeb;
		} else {
			strSid = NatnlConfig.productCodeAsus;
		}
		String strRequestUrl = NatnlConfig.httpsPrefix + NatnlConfig.webStorageHost + "/router_check_token";
		HashMap hmParams = new HashMap();
		hmParams.put("cusid", strCusId);
		hmParams.put("user_ticket", strUserTicket);
		hmParams.put("devicehashmac", strDeviceHashmac);
		// The chosen sid is sent twice, in the cookie and in the JSON body.
		hmParams.put("sid", strSid);

		try {
			//Send request
			JSONObject jsonResult = ParseFunction.sendJsonRequest("POST", strRequestUrl, strSid, hmParams);
			if (jsonResult != null) {
				Map jsonMapResult = ParseFunction.jsonToMap(jsonResult);
				Iterator<String> keySetIterator = jsonMapResult.keySet().iterator();
				while (keySetIterator.hasNext()) {
					String key = (String) keySetIterator.next();
					resultData.put(key, jsonMapResult.get(key).toString());
				}
				// Same result rule as the other methods: the parsed "status" field, or 99 if the
				// request or parsing fails.
				return Integer.parseInt((String) resultData.get("status"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 99;
	}
}
