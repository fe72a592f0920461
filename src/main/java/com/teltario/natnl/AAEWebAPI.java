package com.teltario.natnl;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressWarnings("all")
public class AAEWebAPI {
	/**
	 * Shared mutable product code. listProfile, loginDevice, onBoardingTopic, the three DDNS
	 * methods, unregisterUser and one branch of getServiceArea overwrite it. getServiceArea,
	 * getAwsCertificate and selectSid start from it or fall back to it, so their outcome depends
	 * on whichever of those calls ran last.
	 */
	public static String sid		  	= NatnlConfig.productCodeDefault;
	public static String defaultCredential	= "";

	/**
	 * Returns the XML with the text of every listed ticket element replaced by asterisks,
	 * re-serialized with indentation. On any parse or transform failure the input string is
	 * returned unchanged.
	 */
	public static String maskSensitiveXml(String xml) {
        String result;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references stay as reference nodes instead of being replaced by their text
            // during parsing.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource docIs = new org.xml.sax.InputSource(new StringReader(xml));
            Document doc = db.parse(docIs);

            List<String> sensitiveTags = (List<String>) ImmutableListFactory.of(
                    "userrefreshticket", "deviceticket", "userticket", "newcreated_userrefreshticket");

            // Tag names match exactly and case-sensitively, at any depth; differently cased tags
            // are left as they are.
            for (String tag : sensitiveTags) {
                NodeList sensitiveTagNodes = doc.getElementsByTagName(tag);
                for (int i = 0; i < sensitiveTagNodes.getLength(); i++) {
                    org.w3c.dom.Node node = sensitiveTagNodes.item(i);
                    // setTextContent removes all child nodes. A same-named element nested inside a
                    // matched one drops out of this live list, and its content is masked along
                    // with the parent's.
                    node.setTextContent("*********");
                }
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indenting changes whitespace, so the result differs from the input even when no tag
            // matched.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            transformer.transform(source, new StreamResult(writer));
            result = writer.toString();
        } catch (Exception e) {
            Log.d("AAEWebAPI", "Error while masking XML", e);
            result = xml;
        }
        return result;
    }

    /**
     * Returns 0 on HTTP 200 with the JSON body copied into resultData, otherwise 99. host and
     * accessToken must be non-null; they are read before the try block.
     */
    public static int getUserInfo(
            String host,        //  in, AAE host url
            String accessToken, //  in, access token
            HashMap<String, String> resultData) {
        int retCode;
        int ret = 99;
        HttpURLConnection con = null;

        if (host.isEmpty() || accessToken.isEmpty())
            return ret;
        try {
            String reqURL = NatnlConfig.httpsPrefix + host + "/connect/userinfo";
            // The cast requires an HTTPS URL. Any other scheme throws inside the try block and
            // returns 99.
            con = (HttpsURLConnection) new URL(reqURL).openConnection();
            con.setReadTimeout(20000);
            con.setConnectTimeout(20000);
            con.setRequestMethod("POST");
            con.setUseCaches (false);
            con.setDoInput(true);
            con.setDoOutput(false);

            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Authorization", "Bearer " + accessToken);

            // Blocks for up to the two 20-second timeouts set above.
            retCode = con.getResponseCode();    //trigger HTTP request to AAE
            if(retCode == HttpsURLConnection.HTTP_OK) {
                InputStream responseStream = con.getInputStream();
                String response;

                StringBuilder respbuilder = new StringBuilder();
                String line;
                BufferedReader responseStreamReader =
                        new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                while ((line = responseStreamReader.readLine()) != null) {
                    // readLine strips line ends, so each line gets a newline back; the JSON parser
                    // ignores it.
                    respbuilder.append(line).append("\n");
                }
                responseStreamReader.close();
                response = respbuilder.toString();

                JSONObject rootObject = new JSONObject(response);
                Map<String, Object> resultMap = ParseFunction.jsonToMap(rootObject);

                // Entries are added over existing ones. resultData is never cleared, so keys from
                // earlier calls stay. Values are stored as their toString form.
                if (resultData != null)
                    for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                        resultData.put(entry.getKey(), entry.getValue().toString());
                    }

                ret = 0;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("AAEWebAPI", "exception", e);
            ret = 99;
        }
        finally {
            if (con != null)
                con.disconnect();   //close connection
        }
        return ret;
    }

    /**
     * Returns 0 on HTTP 200 with the token JSON in resultData, otherwise 99, including for HTTP
     * 400.
     */
    public static int refreshAccessToken(
            String host,        //  in, AAE host url
            String refreshToken,//  in, refresh token
            HashMap<String, String> resultData) {
        int retCode;
        StringBuilder reqBody;
        int ret = 99;
        HttpURLConnection con = null;
        DataOutputStream wr;

        if (host.isEmpty() || refreshToken.isEmpty())
            return ret;
        try {
            String reqURL = NatnlConfig.httpsPrefix + host + "/connect/token";
            con = (HttpsURLConnection) new URL(reqURL).openConnection();
            con.setReadTimeout(20000);
            con.setConnectTimeout(20000);
            con.setRequestMethod("POST");
            con.setUseCaches (false);
            con.setDoInput(true);
            con.setDoOutput(false);

            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            reqBody = new StringBuilder();
            reqBody.append("client_id=").append("YOUR_CLIENT_ID")
                .append("&client_secret=").append("YOUR_CLIENT_SECRET")
                .append("&scope=openid profile DefaultApi offline_access");
            reqBody.append("&refresh_token=").append(refreshToken);
            reqBody.append("&grant_type=refresh_token");

            wr = new DataOutputStream(con.getOutputStream());
            // writeBytes keeps only the low 8 bits of each char, so the whole body, including the
            // refresh token, must be ASCII.
            wr.writeBytes(reqBody.toString());
            wr.flush();
            wr.close();

            retCode = con.getResponseCode();    //trigger HTTP request to AAE
            if (retCode == HttpsURLConnection.HTTP_OK) {
                InputStream responseStream = con.getInputStream();
                String response;

                StringBuilder respbuilder = new StringBuilder();
                String line;
                BufferedReader responseStreamReader =
                        new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                while ((line = responseStreamReader.readLine()) != null) {
                    respbuilder.append(line).append("\n");
                }
                responseStreamReader.close();
                response = respbuilder.toString();

                JSONObject rootObject = new JSONObject(response);
                Map<String, Object> resultMap = ParseFunction.jsonToMap(rootObject);

                if (resultData != null)
                    for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                        resultData.put(entry.getKey(), entry.getValue().toString());
                    }

                ret = 0;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("AAEWebAPI", "exception", e);
            ret = 99;
        }
        finally {
            if (con != null)
                con.disconnect();   //close connection
        }
        return ret;
    }

    /**
     * Returns 0 on HTTP 200, 400 on HTTP 400, and 99 for any other status, empty input or an
     * exception.
     */
    public static int requestPasswordToken(
			String host,	 	//  in, AAE host url
			String username,	//  in, username
			String password, 	//  in, password
			HashMap<String, String> resultData) {
		int retCode;
		StringBuilder reqBody;
		int ret = 99;
		HttpURLConnection con = null;
		DataOutputStream wr;

		if (host.isEmpty() || username.isEmpty() || password.isEmpty())
			return ret;
		try {
			String reqURL = NatnlConfig.httpsPrefix + host + "/connect/token";
			con = (HttpsURLConnection) new URL(reqURL).openConnection();
			con.setReadTimeout(20000);
			con.setConnectTimeout(20000);
			con.setRequestMethod("POST");
			con.setUseCaches (false);
			con.setDoInput(true);
			con.setDoOutput(false);

			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			reqBody = new StringBuilder();
			reqBody.append("client_id=").append("YOUR_CLIENT_ID")
					.append("&client_secret=").append("YOUR_CLIENT_SECRET")
					.append("&scope=openid profile DefaultApi offline_access");
			reqBody.append("&username=").append(username);
			reqBody.append("&password=").append(password);
			reqBody.append("&grant_type=password");

			wr = new DataOutputStream(con.getOutputStream());
			// writeBytes keeps only the low 8 bits of each char. A username or password with
			// non-ASCII characters is sent altered.
			wr.writeBytes(reqBody.toString());
			wr.flush();
			wr.close();

			retCode = con.getResponseCode();    //trigger HTTP request to AAE
			if(retCode == HttpsURLConnection.HTTP_OK) {
				InputStream responseStream = con.getInputStream();
				String response;

				StringBuilder respbuilder = new StringBuilder();
				String line;
				BufferedReader responseStreamReader =
						new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
				while ((line = responseStreamReader.readLine()) != null) {
					respbuilder.append(line).append("\n");
				}
				responseStreamReader.close();
				response = respbuilder.toString();

				JSONObject rootObject = new JSONObject(response);
				Map<String, Object> resultMap = ParseFunction.jsonToMap(rootObject);

				if (resultData != null)
					for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue().toString());
					}

				ret = 0;
			}
			else if (retCode == 400){
				ret = 400;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("AAEWebAPI", "exception", e);
			ret = 99;
		}
		finally {
			if (con != null)
				con.disconnect();   //close connection
		}
		return ret;
	}

	/**
	 * Returns the statuscode from the JSON reply, or 99 on empty input, no reply or an exception.
	 * resultData may be filled even when 99 is returned.
	 */
	public static int acquireOAuthToken(
			String host,    //  in, AAE host url
			String username,    //  in, username
			String password,    //  in, password
			HashMap<String, String> resultData) {
		String productCode = NatnlConfig.productCodeWeb;
		String reqURL;
		int ret = 99;
		JSONObject retJsonObj;
		String retString;

		if (host.isEmpty() || username.isEmpty() || password.isEmpty())
			return ret;
		try {

			reqURL = NatnlConfig.httpsPrefix + host + "/oauth2/acquireToken";

			final HashMap<String, String> headerMap  = new HashMap<>();

			headerMap.put("username", username);
			headerMap.put("password", password);
			retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, productCode, headerMap, 5);

			if (retJsonObj != null) {
				Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(retJsonObj);

				if (resultData != null)
					for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue().toString());
					}

				// statuscode must be a JSON string. A number fails the cast, and a missing key
				// fails parseInt; both end in 99.
				retString = (String) jsonResultMap.get("statuscode");
				ret = Integer.parseInt(retString);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("AAEWebAPI", "exception", e);
		}
		return ret;
	}

	public static int acquireTokenByRefresh(
			String host,    //  in, AAE host url
			String userid,    //  in, user id for access token
			String refreshToken, //  in, refresh token
			HashMap<String, String> resultData) {
		String productCode = NatnlConfig.productCodeWeb;
		String reqURL;
		int ret = 99;
		JSONObject retJsonObj;
		String retString;

		if (host.isEmpty() || userid.isEmpty() || refreshToken.isEmpty())
			return ret;
		try {
			reqURL = NatnlConfig.httpsPrefix + host + "/oauth2/acquireTokenByRefresh";

			final HashMap<String, String> headerMap  = new HashMap<>();

			headerMap.put("userid", userid);
			headerMap.put("refresh_token", refreshToken);
			headerMap.put("role", "app");

			retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, productCode, headerMap, 5);

			if (retJsonObj != null) {
				Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(retJsonObj);

				if (resultData != null)
					for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue().toString());
					}

				// statuscode must be a JSON string holding an integer; otherwise 99 is returned
				// after resultData is filled.
				retString = (String) jsonResultMap.get("statuscode");
				ret = Integer.parseInt(retString);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.d("AAEWebAPI", "exception", e);
		}
		return ret;
	}

    public static int getNickname(
            String host,        //  in, AAE host url
            String userid,    //  in, user id for access token
            String token, //  in, token
            HashMap<String, String> resultData) {
        String productCode = NatnlConfig.productCodeWeb;
        String reqURL;
        int ret = 99;
        JSONObject retJsonObj;
        String retString;

        if (host.isEmpty() || userid.isEmpty() || token.isEmpty())
            return ret;
        try {
            reqURL = NatnlConfig.httpsPrefix + host + "/oauth2/getNicknameByUserID";

            final HashMap<String, String> headerMap  = new HashMap<>();

            headerMap.put("userid", userid);
            headerMap.put("token", token);

            retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, productCode, headerMap, 5);

            if (retJsonObj != null) {
                Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(retJsonObj);

                if (resultData != null)
                    for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
                        resultData.put(entry.getKey(), entry.getValue().toString());
                    }

                // statuscode must be a JSON string holding an integer; otherwise 99 is returned
                // after resultData is filled.
                retString = (String) jsonResultMap.get("statuscode");
                ret = Integer.parseInt(retString);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("AAEWebAPI", "exception", e);
        }
        return ret;
    }

    /**
     * Converts "yyyy-MM-dd hh:mm:ss" text, read in the device's default time zone, to epoch
     * seconds. Milliseconds are dropped by the integer division. Example in UTC: "1970-01-02
     * 01:00:00" gives 86400 + 3600 = 90000. Empty or unparseable text gives 0. Null input throws.
     */
    private static long parseExpireTime(String expireTimeStr) {
		long ret = 0;
       if (!(expireTimeStr.equals(""))) {
		   try {
			   SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			   Date expire_date = curFormater.parse(expireTimeStr);
			   ret = expire_date.getTime() / 1000;
		   } catch (Exception px) {
			   ret = 0;
		   }
	   }
		return ret;
    }

	/**
	 * Maps provider to a product code. For three providers the choice also depends on which of two
	 * package names is given. An unmatched provider, or one of those three with any other package,
	 * falls back to the shared static sid. provider and packageName must be non-null.
	 */
	private static String selectSid(String packageName,  // in, app pkg name
												 String provider){   // in, auth provider
		if (provider.equals(NatnlConfig.providerGoogle))
			return NatnlConfig.productCodeWebB1;
		else if (provider.equals(NatnlConfig.providerVendor))
			return NatnlConfig.productCodeWebB2;
		else if (provider.equals(NatnlConfig.providerVendorCn))
			return NatnlConfig.productCodeWebB3;
		else if (provider.equals(NatnlConfig.providerTencentQq)){
			if (packageName.equals("com.teltario.aihome"))
				return NatnlConfig.productCodeWebB4;
			else if (packageName.equals("com.teltario.expertrouter"))
				return NatnlConfig.productCodeWebC4;
		}
		else if (provider.equals(NatnlConfig.providerTencentWeChat)){
			if (packageName.equals("com.teltario.aihome"))
				return NatnlConfig.productCodeWebB5;
			else if (packageName.equals("com.teltario.expertrouter"))
				return NatnlConfig.productCodeWebC5;
		}
		else if (provider.equals(NatnlConfig.providerWeibo)){
			if (packageName.equals("com.teltario.aihome"))
				return NatnlConfig.productCodeWebB6;
			else if (packageName.equals("com.teltario.expertrouter"))
				return NatnlConfig.productCodeWebC6;
		}
		else if (provider.equals(NatnlConfig.providerFacebook))
			return NatnlConfig.productCodeWebB7;
		return sid;
	}

	/*
	 * Uses the getservicearea API to get the service area of the account.
	 */
    public static int getServiceArea(
			String provider,    //  in, auth provider
            String user_id,    //  in,for field of <userid> in request XML
            String pwd,    //  in,for field of <passwd>
            String cusid,    //  in,for field of <cusid>
    	 	String user_ticket,    //  in,for field of <userticket>
            HashMap<String, String> resultData) {
        // This local copy shadows the static field. It starts from the static's current value, so
        // an unmatched provider with an empty cusid or ticket sends whatever code was last stored.
        String sid      = AAEWebAPI.sid;
        String reqURL;
        Document responseDoc;
        int ret = 99;
        HashMap<String, String> reqMap = new HashMap<>();

		// Covers fewer providers than selectSid and ignores the package name, so the same provider
		// can map to a different code here than in exchangeDmTicket.
		if (provider.equals(NatnlConfig.providerGoogle))
			sid = NatnlConfig.productCodeWebB1;
		else if (provider.equals(NatnlConfig.providerVendor))
			sid = NatnlConfig.productCodeWebB2;
		else if (provider.equals(NatnlConfig.providerVendorCn))
			sid = NatnlConfig.productCodeWebB3;
		else if (provider.equals(NatnlConfig.providerTencentQq))
			sid = NatnlConfig.productCodeWebB4;
		else if (provider.equals(NatnlConfig.providerTencentWeChat))
			sid = NatnlConfig.productCodeWebB5;
		else if (provider.equals(NatnlConfig.providerWeibo))
			sid = NatnlConfig.productCodeWebB6;
		else if (!cusid.isEmpty() && !user_ticket.isEmpty())
			sid = AAEWebAPI.sid = NatnlConfig.productCodeWeb;

        // The host is fixed by configuration; this method takes no host argument.
        reqURL = NatnlConfig.httpsPrefix + NatnlConfig.hostSpWebAlt + "/aae/getservicearea";

		reqMap.put("userid", user_id);
		reqMap.put("passwd", pwd);
		reqMap.put("cusid", cusid);
		reqMap.put("userticket",user_ticket);
		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "getservicearea", NatnlConfig.retryLimit, sid, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);

				Log.d("AAEWebAPI", "getservicearea, HTTP response is " + maskSensitiveXml(responseStr));
				HashMap<String, String> xmlResultMap = new HashMap<>();

				ParseFunction.collectXmlChildren("getservicearea", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}

				// A missing status element makes parseInt throw, so 99 is returned even though
				// resultData was already filled.
				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AAEWebAPI", "exception", e);
		}
		return ret;
    }

	/**
	 * Returns the server status, or 99 on bad input, no response or an exception. routerList is
	 * filled only when status is 0. user_ticket may be empty but must not be null, because it is
	 * read outside the try block.
	 */
	public static int listProfile(
                String host,    //  in, AAE host url
                String cusid,    //  in, customer id
                String user_ticket, //  in, user ticket
				String device_ticket,	//  in, device ticket
                ArrayList routerList) {   //  out, list of router
		int ret = 99;
		String reqURL;
        Document responseDoc;
		HashMap<String, String> reqMap = new HashMap<String, String>();
		HashMap<String, String> xmlResultMap = new HashMap<String, String>();

		if (host == null || host.isEmpty()) {
			Log.d("AAEWebAPI", "Listprofile server input fail");
			return ret;
		}
		if (cusid == null || cusid.isEmpty()) {
			Log.d("AAEWebAPI", "Listprofile cusid input fail");
			return ret;
		}
		if (device_ticket == null || device_ticket.isEmpty()) {
			Log.d("AAEWebAPI", "Listprofile deviceticket input fail");
			return ret;
		}

		reqURL = NatnlConfig.httpsPrefix + host + "/aae/listprofile";

		reqMap.put("cusid", cusid);
		reqMap.put("userticket", user_ticket);
		reqMap.put("deviceticket", device_ticket);
		reqMap.put("friendid", "");

		// Writes the shared static sid: the default code when the ticket is empty or cusid
		// contains that domain suffix, otherwise the web code.
		if(cusid.isEmpty() || user_ticket.isEmpty() || cusid.contains("@ddns.example"))
			sid = NatnlConfig.productCodeDefault;
		else
			sid = NatnlConfig.productCodeWeb;

		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "listprofile", NatnlConfig.retryLimit, sid, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);
				Log.d("AAEWebAPI", "listprofile, HTTP response is " + maskSensitiveXml(responseStr));

				ParseFunction.collectXmlChildren("listprofile", responseDoc, xmlResultMap);
				ret = Integer.parseInt(xmlResultMap.get("status"));
				// The parsed elements are dropped once the status is read; the caller gets only
				// the status and routerList.
				xmlResultMap.clear();

				if (ret == 0)
					ParseFunction.collectRouterDevices("profile", responseDoc, routerList);
			} else {
				return ret;
			}
		} catch (Exception px) {
			Log.d("AAEWebAPI", "Listprofile exception", px);
			return ret;
		}
		return ret;
	}

	/**
	 * Returns the server status, or 99 on empty input, no response or an exception. cusid and
	 * user_ticket must be non-null, since they are read outside the try block. resultData must be
	 * non-null once a response arrives.
	 */
	public static int loginDevice(
            String host,    //  in, AAE host url
            String userid,  //  in, user id
            String passwd,  //  in, password
            String cusid,   //  in, customer id
			String user_ticket,	//  in, user ticket
            String devicemd5mac,//  in, md5 of device MAC addr
            String devicename,  //  in, device name
            String deviceservice, //  in, device service
            String devicetype,  //  in, device type
            String permission,   //  in, permission
            HashMap<String, String> resultData) {
        int ret = 99;
        String reqURL;
        Document responseDoc;
        HashMap<String, String> reqMap = new HashMap<String, String>();

        if (host.isEmpty() || devicemd5mac.isEmpty() || devicename.isEmpty() || deviceservice.isEmpty() || devicetype.isEmpty() || permission.isEmpty())
            return ret;
        reqURL = NatnlConfig.httpsPrefix + host + "/aae/login";

        reqMap.put("userid", userid);
        reqMap.put("passwd", passwd);
		reqMap.put("cusid", cusid);
		reqMap.put("userticket", user_ticket);
        reqMap.put("devicemd5mac", devicemd5mac);
        reqMap.put("devicename", devicename);
        reqMap.put("deviceservice", deviceservice);
        reqMap.put("devicetype", devicetype);
        reqMap.put("permission", permission);
		
		// Writes the shared static sid before the request: default code for an empty cusid or
		// ticket or that domain suffix, web code otherwise.
		if(cusid.isEmpty() || user_ticket.isEmpty() || cusid.contains("@ddns.example"))
			sid = NatnlConfig.productCodeDefault;
		else
			sid = NatnlConfig.productCodeWeb;
        try {
            responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "login", NatnlConfig.retryLimit, sid, defaultCredential, reqMap, 5);
            if (responseDoc != null) {
                String responseStr = ParseFunction.documentToString(responseDoc);
                Log.d("AAEWebAPI", "reqURL=" + reqURL);
				Log.d("AAEWebAPI", "login, HTTP response is " + maskSensitiveXml(responseStr));

                HashMap<String, String> xmlResultMap = new HashMap<String, String>();
                ParseFunction.collectXmlChildren("login", responseDoc, xmlResultMap);

                if (resultData != null)
                    for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
                        resultData.put(entry.getKey(), entry.getValue());
                    }
                // Rewrites the expiry as an epoch-seconds string. The key is written even when the
                // response lacked it, so after any response it holds a number, "0" when absent or
                // unparseable. resultData must therefore be non-null here.
                long dm_expire_time = parseExpireTime(
                        resultData.getOrDefault("deviceticketexpiretime", ""));
                resultData.put("deviceticketexpiretime", String.valueOf(dm_expire_time));

                ret = Integer.parseInt(xmlResultMap.get("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AAEWebAPI", "exception", e);
        }
        return ret;
    }

    /**
     * Returns the server status, or 99 otherwise. deviceid must be non-null, because it is read
     * outside the try block. resultData must be non-null: the status is read back from it after
     * the copy, and a null map ends in 99.
     */
    public static int onBoardingTopic(
            String host,    //  in, AAE host url
            String cusid,   //  in, customer id
            String deviceid,    //  in, device id
            String deviceticket,    //  in, device ticket
            String routerDeviceid,   //  in, psuedo device id
            String mac, //  in, device mac address
            HashMap<String, String> resultData) {
        int ret = 99;
        String reqURL;
        JSONObject retJsonObj;
        HashMap<String, String> headerMap = new HashMap<>();

        if (host == null || host.isEmpty()) {
            Log.d("AAEWebAPI", "onBoardingTopic server input fail");
            return ret;
        }
        if (cusid == null || cusid.isEmpty()) {
            Log.d("AAEWebAPI", "onBoardingTopic cusid input fail");
            return ret;
        }
        if (deviceticket == null || deviceticket.isEmpty()) {
            Log.d("AAEWebAPI", "onBoardingTopic deviceticket input fail");
            return ret;
        }

        reqURL = NatnlConfig.httpsPrefix + host + "/aae/onBoardingTopic";

        headerMap.put("cusid", cusid);
        headerMap.put("deviceid", deviceid);
        headerMap.put("deviceticket", deviceticket);
        headerMap.put("routerDeviceid", routerDeviceid);
		headerMap.put("mac", mac);
		
		// Keys on deviceid here, not on a user ticket as the other methods do, and writes the
		// shared static sid.
		if(cusid.isEmpty() || deviceid.isEmpty() || cusid.contains("@ddns.example"))
			sid = NatnlConfig.productCodeDefault;
		else
			sid = NatnlConfig.productCodeWeb;

        try {
            retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, sid, headerMap, 5);

            if (retJsonObj != null) {
                Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(retJsonObj);

                if (resultData != null) {
                    for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
                        resultData.put(entry.getKey(), entry.getValue().toString());
                    }
                }

                // Status is read from resultData, not from the fresh response map.
                ret = Integer.parseInt(resultData.get("status"));
            }
        } catch (Exception px) {
            px.printStackTrace();
            Log.d("AAEWebAPI", "exception", px);
        }
        return ret;
    }

    /**
     * Always uses the web product code and leaves the shared static sid alone.
     */
    public static int bindVipAccount(
            String host,    //  in, AAE host url
            String cusid,   //  in, customer id
            String deviceid,    //  in, device id
            String deviceticket,    //  in, device ticket
            String vipUserId,   //  in, VIP user id
			String vipToken,	//  in, VIP token
			HashMap<String, String> resultData) {
		String sid = NatnlConfig.productCodeWeb;
		String reqURL;
		int ret = 99;
		JSONObject retJsonObj;
		HashMap<String, String> headerMap = new HashMap<>();

		if (host.isEmpty() || cusid.isEmpty() || deviceid.isEmpty() || deviceticket.isEmpty())
			return ret;

		reqURL = NatnlConfig.httpsPrefix + host + "/ai-advisor/asusvipBinding";

		headerMap.put("cusid", cusid);
		headerMap.put("deviceid", deviceid);
		headerMap.put("deviceticket", deviceticket);
		headerMap.put("asusVipUserId", vipUserId);
		headerMap.put("asusVipToken", vipToken);

		try {
			retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, sid, headerMap, 5);

			if (retJsonObj != null) {
				Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(retJsonObj);

				if (resultData != null) {
					for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue().toString());
					}
				}

				// The status must arrive as a JSON integer. A string or missing status throws and
				// yields 99, with resultData already filled.
				ret = (Integer) jsonResultMap.get("status");
			}
		} catch (Exception px) {
			px.printStackTrace();
			Log.d("AAEWebAPI", "asusVipBinding exception", px);
		}
		return ret;
	}

	/**
	 * Same endpoint as loginDevice, but the product code comes from selectSid and the caller sets
	 * the retry count. No cusid or user ticket is sent, and the expiry time is left unconverted.
	 */
	public static int exchangeDmTicket(String host,		 //  in, AAE host url
								 String packageName,   	 //  in, app package name, selects the sid
								 String provider,		 //  in, auth provider, selects the sid
								 String userid,			 //  in, user id
								 String passwd,			 //  in, password
								 String devicemd5mac,	 //  in, md5 of device MAC addr
								 String devicename,		 //  in, device name
								 String deviceservice,	 //  in, device service
								 String devicetype,		 //  in, device type
								 String permission,		 //  in, permission
								 int reqTimes,
								 HashMap<String, String> resultData) {
		int ret = 99;
		String reqURL;
		String sid_used;
		Document responseDoc;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		if (host.isEmpty() || userid.isEmpty() || passwd.isEmpty() ||
				devicemd5mac.isEmpty() || devicename.isEmpty() ||
				deviceservice.isEmpty() || devicetype.isEmpty() || permission.isEmpty())
			return ret;
		reqURL = NatnlConfig.httpsPrefix + host + "/aae/login";

		reqMap.put("userid", userid);
		reqMap.put("passwd", passwd);
		reqMap.put("devicemd5mac", devicemd5mac);
		reqMap.put("devicename", devicename);
		reqMap.put("deviceservice", deviceservice);
		reqMap.put("devicetype", devicetype);
		reqMap.put("permission", permission);

		Log.d("AAEWebAPI", "exchangeDMTicket, reqURL=" + reqURL);
		Log.d("AAEWebAPI", "userid=" + userid);
		Log.d("AAEWebAPI", "devicemd5mac=" + devicemd5mac);
		Log.d("AAEWebAPI", "devicename=" + devicename);
		Log.d("AAEWebAPI", "deviceservice=" + deviceservice);
		Log.d("AAEWebAPI", "devicetype=" + devicetype);
		Log.d("AAEWebAPI", "permission=" + permission);

		try {
			sid_used = selectSid(packageName, provider);

			Log.d("AAEWebAPI", "sid=" +sid_used);
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "login", reqTimes, sid_used, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);
				Log.d("AAEWebAPI", "login, HTTP response is " + maskSensitiveXml(responseStr));

				HashMap<String, String> xmlResultMap = new HashMap<String, String>();
				ParseFunction.collectXmlChildren("login", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}

				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception px) {
			Log.d("AAEWebAPI", "exchangeDMTicket exception", px);
		}
		return ret;
	}

	/**
	 * The product code starts from the shared static sid and is overridden locally for web
	 * accounts. The static field itself is not changed here.
	 */
	public static int getAwsCertificate(
												String host,	//  in, AAE host url
												String cusid,    //  in, cusid
												String userticket,    //  in, user ticket
												String deviceid,	//  in, device id
												String deviceticket,	//  in, device ticket
												boolean newcert,
												HashMap<String, String> resultData) {

		String sid = AAEWebAPI.sid;
		int ret = 99;
		String reqURL;
		Document responseDoc = null;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		if (host.isEmpty() || cusid.isEmpty() || userticket.isEmpty() || deviceid.isEmpty() || deviceticket.isEmpty() )
			return ret;

		reqURL = NatnlConfig.httpsPrefix + host + "/aae/getawscertificate";
		reqMap.put("cusid", cusid);
		reqMap.put("userticket", userticket);
		reqMap.put("deviceid", deviceid);
		reqMap.put("deviceticket", deviceticket);
		// newcert is sent only when true; otherwise the element is omitted rather than sent as
		// "0".
		if (newcert){
			reqMap.put("newcert", "1");
		}

		// web accounts use the web product code, others keep the current sid
		if(!cusid.isEmpty() && !userticket.isEmpty() && !cusid.contains("@ddns.example"))
			sid = NatnlConfig.productCodeWeb;

		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "getawscertificate", NatnlConfig.retryLimit, sid, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				ParseFunction.documentToString(responseDoc);

				HashMap<String, String> xmlResultMap = new HashMap<String, String>();
				ParseFunction.collectXmlChildren("getawscertificate", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}

				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception px) {
			Log.d("AAEWebAPI", "getAWSCertificate exception", px);
		}
		return ret;
	}

	public static int getVipBoundInfo(
			String host,	//  in, AAE host url
			String cusid,    //  in, cusid
			String deviceid,	//  in, device id
			String deviceticket,	//  in, device ticket
			HashMap<String, String> resultData) {

		String sid = NatnlConfig.productCodeWeb;
		int ret = 99;
		String reqURL;
		JSONObject responseDoc = null;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		if (host.isEmpty() || cusid.isEmpty() || deviceid.isEmpty() || deviceticket.isEmpty() )
			return ret;

		reqURL = NatnlConfig.httpsPrefix + host + "/ai-advisor/getAsusVipBoundInfo";
		reqMap.put("cusid", cusid);
		reqMap.put("deviceid", deviceid);
		reqMap.put("deviceticket", deviceticket);

		try {
			responseDoc = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, sid, reqMap, 5);
			if (responseDoc != null) {

				Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(responseDoc);

				if (resultData != null)
					for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue().toString());
					}

				// The status must arrive as a JSON integer; otherwise the cast throws and the
				// method returns 99.
				ret = (Integer) jsonResultMap.get("status");
			}
		} catch (Exception px) {
			px.printStackTrace();
			Log.d("AAEWebAPI", "getAsusVipBoundInfo exception", px);
		}
		return ret;
	}

	/**
	 * Two steps: get a DDNS token, then list the hostnames it owns. result is cleared between
	 * them, so on success it holds only the second response. If the first step fails or yields an
	 * empty token, result is empty and the first step's status is returned. Any exception returns
	 * 1, not 99. result must be non-null.
	 */
	public static int acquireDdnsToken(
											String host,//  in, AAE host url
											String cusid,    //  in, cusid
											String usrTicket, 	//  in, user ticket
											String devicemac, 	//  in, device mac
											String devicemd5mac, 	//  in, device md5mac
											HashMap<String, String> result) {
		int retCode;
		int ret = 99;
		String reqURL;
		JSONObject retJsonObj;
		HashMap<String, String> headerMap = new HashMap<>();

		if (host.isEmpty() || cusid.isEmpty() || usrTicket.isEmpty() || devicemd5mac.isEmpty()) {
			return 99;
		}

		reqURL = NatnlConfig.httpsPrefix + host + "/ddnsv2/acquireToken.php";

		headerMap.put("cusid", cusid);
		headerMap.put("userticket", usrTicket);
		headerMap.put("devicemac", devicemac);
		headerMap.put("devicemd5mac", devicemd5mac);

		// get ddns token
		if(cusid.isEmpty() || usrTicket.isEmpty() || cusid.contains("@ddns.example"))
			sid = NatnlConfig.productCodeDefault;
		else
			sid = NatnlConfig.productCodeWeb;

		headerMap.put("sid", sid);
		try {
			retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, sid, headerMap, 5);

			if (retJsonObj != null) {
				Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(retJsonObj);
				if (result != null) {
					for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
						result.put(entry.getKey(), entry.getValue().toString());
					}
				}
				// The status is read back from result, so result must be non-null; a null map
				// makes this throw, which returns 1.
				retCode =  Integer.parseInt(result.get("status"));
				String ddns_token = result.get("ddnstoken");
				// Status and token are read before the clear. A missing ddnstoken key leaves
				// ddns_token null, and the check below then throws, which ends in 1.
				result.clear();
				ret = retCode;

				if (retCode == 0 && !ddns_token.equals("")) {
					// get ddns hostname
					reqURL = NatnlConfig.httpsPrefix + host + "/ddnsv2/listOwnHostnames.php";

					// The hostname request sends the token in place of the user ticket and carries
					// no sid entry.
					headerMap.clear();

					headerMap.put("cusid", cusid);
					headerMap.put("ddnstoken", ddns_token);
					headerMap.put("devicemac", devicemac);
					headerMap.put("devicemd5mac", devicemd5mac);

					retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, sid, headerMap, 5);

					if (retJsonObj != null) {
						jsonResultMap = ParseFunction.jsonToMap(retJsonObj);

						for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
							result.put(entry.getKey(), entry.getValue().toString());
						}

						retCode = Integer.parseInt(result.get("status"));
						ret = retCode;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AAEWebAPI", "exception", e);
			ret = 1;
		}
		return ret;
	}

	public static int getUserRefreshTicket(
												   String host,    //  in, AAE host url
												   String cusid,    //  in, cusid
												   String devicemd5mac, //  in, device MAC
												   String user_ticket,    //  in, user ticket
												   HashMap<String, String> resultData) {

		Log.d("k8", "server null : " + (host == null));
		Log.d("k8", "cusid null : " + (cusid == null));
		Log.d("k8", "user_ticket null : " + (user_ticket == null));
		if (host.isEmpty() || cusid.isEmpty() || user_ticket.isEmpty())
			return 99;

		String sid = NatnlConfig.productCodeWeb;
		int ret = 99;
		String reqURL;
		Document responseDoc = null;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		reqURL = NatnlConfig.httpsPrefix + host + "/aae/getuserrefreshticket";
		reqMap.put("cusid", cusid);
		reqMap.put("devicemd5mac", devicemd5mac);
		reqMap.put("userticket", user_ticket);

		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "getuserrefreshticket", NatnlConfig.retryLimit, sid, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);
				Log.d("AAEWebAPI", "getuserrefreshticket, HTTP response is " + maskSensitiveXml(responseStr));

				HashMap<String, String> xmlResultMap = new HashMap<String, String>();
				ParseFunction.collectXmlChildren("getuserrefreshticket", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}

				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception px) {
			Log.d("AAEWebAPI", "queryDMUserRefreshTicket exception", px);
		}
		return ret;
	}

	/**
	 * devicemd5mac must be non-null; it is compared outside the try block and sent only when
	 * non-empty.
	 */
	public static int getUserTicketByRefresh(
												   String host,    //  in, AAE host url
												   String cusid,    //  in, cusid
												   String devicemd5mac, //  in, devicemac, for DM use
												   String userrefreshticket,    //  in, user refresh ticket
												   HashMap<String, String> resultData) {
		if (host.isEmpty() || cusid.isEmpty() || userrefreshticket.isEmpty())
			return 99;

		String sid = NatnlConfig.productCodeWeb;
		int ret = 99;
		String reqURL;
		Document responseDoc = null;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		reqURL = NatnlConfig.httpsPrefix + host + "/aae/getuserticketbyrefresh";
		reqMap.put("cusid", cusid);
		// An empty devicemd5mac omits the element instead of sending it blank.
		if (!devicemd5mac.equals("")){
			reqMap.put("devicemd5mac", devicemd5mac);
		}
		reqMap.put("userrefreshticket", userrefreshticket);

		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "getuserticketbyrefresh", NatnlConfig.retryLimit, sid, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);
				Log.d("AAEWebAPI", "getuserticketbyrefresh, HTTP response is " + maskSensitiveXml(responseStr));

				HashMap<String, String> xmlResultMap = new HashMap<String, String>();
				ParseFunction.collectXmlChildren("getuserticketbyrefresh", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}
				// Same conversion as in loginDevice: the expiry becomes epoch seconds as text, or
				// "0". resultData must be non-null whenever a response arrives.
				long user_expire_time = parseExpireTime(
						resultData.getOrDefault("userticketexpiretime", ""));
				resultData.put("userticketexpiretime", String.valueOf(user_expire_time));

				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception px) {
			Log.d("AAEWebAPI", "queryDMUserTicketByRefreshTicket exception", px);
		}
		return ret;
	}

	/**
	 * Same request as getUserTicketByRefresh, but with a retry count of 0 and no expiry
	 * conversion. userticketexpiretime is left as the server's date text.
	 */
	public static int getEndpointUserTicketByRefresh(
			String host,    //  in, AAE host url
			String cusid,    //  in, cusid
			String devicemd5mac, //  in, devicemac, for DM use
			String userrefreshticket,    //  in, user refresh ticket
			HashMap<String, String> resultData) {
		if (host.isEmpty() || cusid.isEmpty() || userrefreshticket.isEmpty())
			return 99;

		String sid = NatnlConfig.productCodeWeb;
		int ret = 99;
		String reqURL;
		Document responseDoc = null;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		reqURL = NatnlConfig.httpsPrefix + host + "/aae/getuserticketbyrefresh";
		reqMap.put("cusid", cusid);
		if (!devicemd5mac.equals("")){
			reqMap.put("devicemd5mac", devicemd5mac);
		}
		reqMap.put("userrefreshticket", userrefreshticket);

		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "getuserticketbyrefresh", 0, sid, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);
				Log.d("AAEWebAPI", "getuserticketbyrefresh, HTTP response is " + maskSensitiveXml(responseStr));

				HashMap<String, String> xmlResultMap = new HashMap<String, String>();
				ParseFunction.collectXmlChildren("getuserticketbyrefresh", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}
				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception px) {
			Log.d("AAEWebAPI", "queryEndpointUserTicketByRefreshTicket exception", px);
		}
		return ret;
	}

	public static int queryUserPin(
											 String host,    //  in, AAE host url
											 String cusid,    //  in, cusid
											 String deviceid,    //  in, deviceid
											 String deviceticket, //  in, deviceticket, for DM use
											 HashMap<String, String> resultData) {
		if (host.isEmpty() || cusid.isEmpty() || deviceid.isEmpty() || deviceticket.isEmpty())
			return 99;

		int ret = 99;
		String reqURL;
		Document responseDoc = null;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		reqURL = NatnlConfig.httpsPrefix + host + "/aae/queryuserpin";
		reqMap.put("cusid", cusid);
		reqMap.put("deviceticket", deviceticket);

		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "queryuserpin", NatnlConfig.retryLimit, NatnlConfig.productCodeWeb, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);
				Log.d("AAEWebAPI", "queryUserPin, HTTP response is " + maskSensitiveXml(responseStr));

				HashMap<String, String> xmlResultMap = new HashMap<String, String>();
				ParseFunction.collectXmlChildren("queryuserpin", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}

				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception px) {
			px.printStackTrace();
			Log.d("AAEWebAPI", "exception", px);
		}
		return ret;
	}

	public static int setUserPin(
			String host,    //  in, AAE host url
			String cusid,    //  in, cusid
			String deviceid,    //  in, deviceid
			String deviceticket, //  in, deviceticket, for DM use
			String user_pin,    //  in, user pin
			HashMap<String, String> resultData) {
		if (host.isEmpty() || cusid.isEmpty() || deviceid.isEmpty() || deviceticket.isEmpty())
			return 99;

		int ret = 99;
		String reqURL;
		Document responseDoc = null;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		reqURL = NatnlConfig.httpsPrefix + host + "/aae/setuserpin";
		reqMap.put("cusid", cusid);
		reqMap.put("deviceid", deviceid);
		reqMap.put("deviceticket", deviceticket);
		reqMap.put("userpin", user_pin);

		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "setuserpin", NatnlConfig.retryLimit, NatnlConfig.productCodeWeb, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);
				Log.d("AAEWebAPI", "queryUserPin, HTTP response is " + maskSensitiveXml(responseStr));

				HashMap<String, String> xmlResultMap = new HashMap<String, String>();
				ParseFunction.collectXmlChildren("setuserpin", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}

				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception px) {
			px.printStackTrace();
			Log.d("AAEWebAPI", "exception", px);
		}
		return ret;
	}
	public static int unbindDevice( String host,    //  in, AAE host url
									String cusid,    //  in, cusid
									String deviceid,    //  in, deviceid
									String deviceticket, //  in, deviceticket, using by caller
									String UnbindDeviceid,   // in, id of the device to unbind
									HashMap<String, String> resultData){

		if (host.isEmpty() || cusid.isEmpty() || deviceid.isEmpty() || deviceticket.isEmpty() || UnbindDeviceid.isEmpty())
			return 99;

		int ret = 99;
		String reqURL;
		String sid = NatnlConfig.productCodeWeb;
		Document responseDoc = null;
		HashMap<String, String> reqMap = new HashMap<String, String>();

		reqURL = NatnlConfig.httpsPrefix + host + "/aae/unbinddevice";
		reqMap.put("cusid", cusid);
		reqMap.put("deviceid", deviceid);
		reqMap.put("deviceticket", deviceticket);
		reqMap.put("unbinddeviceid", UnbindDeviceid);

		try {
			responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "unbinddevice", NatnlConfig.retryLimit, sid, defaultCredential, reqMap, 5);
			if (responseDoc != null) {
				String responseStr = ParseFunction.documentToString(responseDoc);
				Log.d("AAEWebAPI", "unbinddevice, HTTP response is " + maskSensitiveXml(responseStr));

				HashMap<String, String> xmlResultMap = new HashMap<String, String>();
				ParseFunction.collectXmlChildren("unbinddevice", responseDoc, xmlResultMap);

				if (resultData != null)
					for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
						resultData.put(entry.getKey(), entry.getValue());
					}

				ret = Integer.parseInt(xmlResultMap.get("status"));
			}
		} catch (Exception px) {
			px.printStackTrace();
			Log.d("AAEWebAPI", "exception", px);
		}
		return ret;
	}
	/**
	 * Two steps: get a DDNS token, then unbind the hostname with it. Returns 0 only when the
	 * unbind call answers 200. It returns 1 on a failed step or any exception, with status and
	 * message left in result. It returns 99 on empty input, or when the token request gets no
	 * response. result must be non-null.
	 */
	public static int unbindDdnsHostname(
			String host,    //  in, AAE host url
			String cusid,    //  in, cusid
			String usrTicket, 	//  in, user ticket
			String devicemac, 	//  in, device mac
			String devicemd5mac, 	//  in, device md5mac
			String hostname,    //  in, device hostname
			String ddns_support_key,    //  in, ddns support key
			String targetmac, 	//  in, target mac
			HashMap<String, String> result) {
		int retCode;
		int ret = 99;
		String reqURL;
		JSONObject retJsonObj;
		HashMap<String, String> headerMap = new HashMap<>();

		if (host.isEmpty() || cusid.isEmpty() || usrTicket.isEmpty() || devicemd5mac.isEmpty() || hostname.isEmpty()) {
			return 99;
		}

		reqURL = NatnlConfig.httpsPrefix + host + "/ddnsv2/acquireToken.php";

		headerMap.put("cusid", cusid);
		headerMap.put("userticket", usrTicket);
		headerMap.put("devicemac", devicemac);
		headerMap.put("devicemd5mac", devicemd5mac);

		// get ddns token
		if(cusid.isEmpty() || usrTicket.isEmpty() || cusid.contains("@ddns.example"))
			sid = NatnlConfig.productCodeDefault;
		else
			sid = NatnlConfig.productCodeWeb;

		headerMap.put("sid", sid);
		try {
			retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, sid, headerMap, 5);

			if (retJsonObj != null) {
				Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(retJsonObj);
				if (result != null) {
					for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
						result.put(entry.getKey(), entry.getValue().toString());
					}
				}
				// Same readback as in acquireDdnsToken: result must be non-null, and a missing
				// status or token ends in 1.
				retCode =  Integer.parseInt(result.get("status"));
				String ddns_token = result.get("ddnstoken");
				result.clear();

				if (retCode == 0 && !ddns_token.equals("")) {
					//unbind ddns hostname
					reqURL = NatnlConfig.httpsPrefix + host + "/ddnsv2/unbind.php";

					// headerMap is not cleared before this step. The unbind request therefore also
					// carries userticket, devicemac, devicemd5mac and sid from the token request,
					// unlike replaceDdnsHostname, which clears it.
					headerMap.put("cusid", cusid);
					headerMap.put("ddnstoken", ddns_token);
					headerMap.put("hostname", hostname);
					headerMap.put("targetmac", targetmac);

					// The result is compared as an HTTP status. Only exactly 200 counts as
					// success; any other code is copied into result as the status.
					retCode = ParseFunction.sendJsonRequestWithAuth("POST", reqURL, ddns_support_key, headerMap);

					if (retCode == 200) {
						ret = 0;
					}
					else{
						result.put("status", String.valueOf(retCode));
						result.put("message", "Fail to get unbind ddns");
						ret = 1;
					}
				} else {
					ret = 1;
					result.put("status", "1");
					result.put("message", "Fail to get ddnstoken");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AAEWebAPI", "exception", e);
			ret = 1;
		}
		return ret;
	}
	/**
	 * Same two-step flow as unbindDdnsHostname, but headerMap is cleared first, so the replace
	 * request carries only the four fields set below. tmpmac and ddns_key are not read.
	 */
	public static int replaceDdnsHostname(
			String host,    //  in, AAE host url
			String cusid,    //  in, cusid
			String usrTicket, 	//  in, user ticket
			String devicemac, 	//  in, device mac
			String devicemd5mac, 	//  in, device md5mac
			String hostname,    //  in, device hostname
			String ddns_support_key,    //  in, ddns support key
			String tmpmac, 	//  in, not used
			String ddns_key, 	//  in, not used
			String targetmac, 	//  in, target mac
			HashMap<String, String> result) {
		int retCode;
		int ret = 99;
		String reqURL;
		JSONObject retJsonObj;
		HashMap<String, String> headerMap = new HashMap<>();

		if (host.isEmpty() || cusid.isEmpty() || usrTicket.isEmpty() || devicemd5mac.isEmpty() || hostname.isEmpty()) {
			return 99;
		}

		reqURL = NatnlConfig.httpsPrefix + host + "/ddnsv2/acquireToken.php";

		headerMap.put("cusid", cusid);
		headerMap.put("userticket", usrTicket);
		headerMap.put("devicemac", devicemac);
		headerMap.put("devicemd5mac", devicemd5mac);

		// get ddns token
		if(cusid.isEmpty() || usrTicket.isEmpty() || cusid.contains("@ddns.example"))
			sid = NatnlConfig.productCodeDefault;
		else
			sid = NatnlConfig.productCodeWeb;

		headerMap.put("sid", sid);
		try {
			retJsonObj = ParseFunction.sendJsonRequestWithRetry("POST", reqURL, sid, headerMap, 5);

			if (retJsonObj != null) {
				Map<String, Object> jsonResultMap = ParseFunction.jsonToMap(retJsonObj);
				if (result != null) {
					for (Map.Entry<String, Object> entry : jsonResultMap.entrySet()) {
						result.put(entry.getKey(), entry.getValue().toString());
					}
				}
				// headerMap is cleared here, so the replace request carries none of the
				// token-request fields.
				retCode =  Integer.parseInt(result.get("status"));
				String ddns_token = result.get("ddnstoken");
				result.clear();
				headerMap.clear();

				if (retCode == 0 && !ddns_token.equals("")) {
					//replace ddns hostname
					reqURL = NatnlConfig.httpsPrefix + host + "/ddnsv2/replace.php";

					headerMap.put("cusid", cusid);
					headerMap.put("ddnstoken", ddns_token);
					headerMap.put("hostname", hostname);
					headerMap.put("targetmac", targetmac);

					retCode = ParseFunction.sendJsonRequestWithAuth("POST", reqURL, ddns_support_key, headerMap);

					if (retCode == 200) {
						ret = 0;
					}
					else{
						result.put("status", String.valueOf(retCode));
						result.put("message", "Fail to get replace ddns");
						ret = 1;
					}
				} else {
					result.put("status", "1");
					result.put("message", "Fail to get ddnstoken");
					ret = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AAEWebAPI", "exception", e);
			ret = 1;
		}
		return ret;
	}

	/**
	 * Returns the server status, or 99 on bad input, no response or an exception. It sets the
	 * shared static sid to the web code as a side effect.
	 */
	public static int unregisterUser(
            String host,    //  in, AAE host url
            String cusid,   //  in, customer id
            String deviceid,    //  in, device id
            String deviceticket,    //  in, device ticket of the specific device
            HashMap<String, String> resultData) {   //  out, responding XML elements
        int ret = 99;
        String reqURL;
        Document responseDoc;
        HashMap<String, String> reqMap = new HashMap<>();

        if (host == null || host.isEmpty()) {
            Log.d("AAEWebAPI", "unregisterUser server input fail");
            return ret;
        }
        if (cusid == null || cusid.isEmpty()) {
            Log.d("AAEWebAPI", "unregisterUser cusid input fail");
            return ret;
        }
        if (deviceid == null || deviceid.isEmpty()) {
            Log.d("AAEWebAPI", "unregisterUser deviceid input fail");
            return ret;
        }
        if (deviceticket == null || deviceticket.isEmpty()) {
            Log.d("AAEWebAPI", "unregisterUser deviceticket input fail");
            return ret;
        }

        reqURL = NatnlConfig.httpsPrefix + host + "/aae/unregisteruser";

        reqMap.put("cusid", cusid);
        reqMap.put("deviceid", deviceid);
        reqMap.put("deviceticket", deviceticket);

        sid = NatnlConfig.productCodeWeb;

        try {
            responseDoc = ParseFunction.sendXmlRequestWithRetry(reqURL, "unregisteruser", NatnlConfig.retryLimit, sid, defaultCredential, reqMap, 5);
            if (responseDoc != null) {
                HashMap<String, String> xmlResultMap = new HashMap<>();
                ParseFunction.collectXmlChildren("unregisteruser", responseDoc, xmlResultMap);

                if (resultData != null) {
                    for (Map.Entry<String, String> entry : xmlResultMap.entrySet()) {
                        resultData.put(entry.getKey(), entry.getValue());
                    }
                }
                ret = Integer.parseInt(xmlResultMap.get("status")); //get the 'status' of the response
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AAEWebAPI", "exception", e);
        }
        return ret;
    }

}
