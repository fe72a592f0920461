/*
 * Each public call returns 99 for an empty argument before any network work is done. Otherwise it
 * builds its URL from NatnlConfig.httpsPrefix and apiHost and passes request a form body, a bearer
 * token or neither. request handles the whole connection: it opens it, sends, reads the reply only
 * on HTTP 200 and disconnects in every case. The two token calls POST a form, and the token check
 * and user-info calls are plain GETs.
 */
package com.teltario.natnl;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Google's OAuth endpoints for the Google sign-in: token exchange and refresh, ID token check and
 * user info. Each call returns 0 on HTTP 200 with the reply's JSON copied into resultData, otherwise
 * 99.
 */
public class GoogleWebAPI {
	static String apiHost = "www.googleapis.com";

	public static int queryRefreshTokenByAuthCode(String authCode, HashMap resultData) {
		if (authCode.isEmpty())
			return 99;
		// The code is URL-encoded because it is added to the form body after the client
		// credentials.
		return request("POST", NatnlConfig.httpsPrefix + apiHost + "/oauth2/v4/token",
				tokenRequest("&grant_type=authorization_code&code=" + encode(authCode)), null, resultData);
	}

	public static int queryIdTokenByRefreshToken(String refreshToken, HashMap resultData) {
		if (refreshToken.isEmpty())
			return 99;
		return request("POST", NatnlConfig.httpsPrefix + apiHost + "/oauth2/v4/token",
				tokenRequest("&grant_type=refresh_token&refresh_token=" + encode(refreshToken)), null, resultData);
	}

	public static int verifyIdToken(String idToken, HashMap resultData) {
		if (idToken.isEmpty())
			return 99;
		return request("GET", NatnlConfig.httpsPrefix + apiHost + "/oauth2/v3/tokeninfo?id_token=" + encode(idToken),
				null, null, resultData);
	}

	public static int queryUserInfo(String accessToken, HashMap resultData) {
		if (accessToken.isEmpty())
			return 99;
		// No body is sent; the access token goes only in the Authorization header as a bearer
		// value.
		return request("GET", NatnlConfig.httpsPrefix + apiHost + "/oauth2/v3/userinfo", null, accessToken, resultData);
	}

	private static String tokenRequest(String grant) {
		return "client_id=" + "YOUR_CLIENT_ID" + "&client_secret=" + "YOUR_CLIENT_SECRET" + grant;
	}

	/**
	 * If encoding throws, the raw value is used, so the call still goes out instead of failing
	 * here.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	private static int request(String method, String reqURL, String body, String bearer, HashMap resultData) {
		int ret = 99;
		HttpsURLConnection con = null;
		try {
			con = (HttpsURLConnection) new URL(reqURL).openConnection();
			con.setReadTimeout(20000);
			con.setConnectTimeout(20000);
			con.setRequestMethod(method);
			con.setUseCaches(false);
			con.setDoInput(true);
			if (bearer != null)
				con.setRequestProperty("Authorization", "Bearer " + bearer);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}

			// Any status other than 200 skips the read, which leaves ret at 99 and resultData
			// unchanged.
			if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				StringBuilder response = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line).append("\n");
				}
				reader.close();

				Map<String, Object> resultMap = ParseFunction.jsonToMap(new JSONObject(response.toString()));
				// A null resultData is allowed: the reply is still read and parsed, so a valid
				// reply still returns 0. Each value is stored as its toString text.
				if (resultData != null)
					for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue().toString());
					}
				ret = 0;
			}
		} catch (Exception e) {
			Log.d("GoogleWebAPI", "exception", e);
			ret = 99;
		} finally {
			// This runs after success, a non-200 status and an exception alike, so no connection
			// is left open.
			if (con != null)
				con.disconnect();
		}
		return ret;
	}
}
