/*
 * Sends HTTPS requests that carry a cookie-style header and either a JSON body or an XML document
 * built from a parameter map, then parses the reply into a JSONObject or DOM Document. Other
 * helpers turn JSON into plain maps and lists, or pull values out of a returned Document into
 * caller-supplied collections. The single-shot senders reset lastErrorCode to 0 and store any
 * non-200 status in it. The retry wrappers read that value right after each call to decide whether
 * to try again, so it must be read before another request on any thread overwrites it.
 */
package com.teltario.natnl;

import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class ParseFunction {
	/**
	 * Shared by all callers: 0 means no HTTP error was recorded, including failures caused by bad
	 * input or exceptions. Otherwise it holds the last non-200 status.
	 */
	private static int lastErrorCode = 0;
	private static final Boolean defaultFlag = false;

	/**
	 * Joins fields with "; " in a fixed order: ONE_VER, path, optional dmapilevel, modelname, then
	 * sid, devicetype and appver. For example, dmApiLevel 0 with all three strings empty yields
	 * only the first three fields plus modelname built from the device brand and OS release.
	 */
	private static String buildCookie(int dmApiLevel, String sid, String deviceType, String appver) {
		String cookie = "";

		cookie = "ONE_VER=" + NatnlConfig.protocolVersion;
		cookie = cookie + "; path=" + NatnlConfig.pathSeparator;

		if (dmApiLevel > 0) {
			cookie = cookie + "; dmapilevel=" + dmApiLevel;
		}

		cookie = cookie + "; modelname=" + Build.BRAND + ", android " + Build.VERSION.RELEASE;

		// The three string arguments must be non-null; an empty string drops that field.
		if (!sid.equals("")) {
			cookie = cookie + "; sid=" + sid;
		}
		if (!deviceType.equals("")) {
			cookie = cookie + "; devicetype=" + deviceType;
		}
		if (!appver.equals("")) {
			cookie = cookie + "; appver=" + appver;
		}

		return cookie;
	}

	public static int getLastErrorCode() {
		return lastErrorCode;
	}

	/**
	 * Serializes the whole Document with a default identity Transformer; returns null if the
	 * transform fails.
	 */
	public static String documentToString(Document doc) {
		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);

			return writer.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();

			return null;
		}
	}

	public static Map jsonToMap(JSONObject json) throws JSONException {
		Map retMap = new HashMap();

		// JSONObject.NULL is compared by reference, so the JSON null sentinel gives an empty map,
		// while a Java null reaches jsonObjectToMap and throws.
		if (json != JSONObject.NULL) {
			retMap = jsonObjectToMap(json);
		}

		return retMap;
	}

	/**
	 * Fills resultData from the direct element children of the first element named methodName,
	 * keyed by child tag name. Children with no child nodes, such as <x/>, are skipped. A repeated
	 * tag overwrites the earlier value, except the three info tags below, which accumulate.
	 */
	public static void collectXmlChildren(String methodName, Document doc, HashMap resultData) {
		if (methodName.isEmpty() || doc == null || resultData == null) {
			return;
		}

		NodeList ndListResult = doc.getElementsByTagName(methodName);
		if (ndListResult.getLength() > 0) {
			Node ndResult = ndListResult.item(0);
			Element elmResult = (Element) ndResult;

			NodeList ndListChildren = elmResult.getChildNodes();
			for (int i = 0; i < ndListChildren.getLength(); i++) {
				if (ndListChildren.item(i).getNodeType() == Node.ELEMENT_NODE) {
					String strTag = "";
					String strData = "";

					Element elmChild = (Element) ndListChildren.item(i);

					if (elmChild.hasChildNodes() && elmChild.getChildNodes().getLength() > 0) {
						strTag = ndListChildren.item(i).getNodeName();
						// The value is the first child node's value. That is the text for a text
						// child, but DOM returns null when the first child is an element.
						strData = elmChild.getChildNodes().item(0).getNodeValue();

						// These three tags are comma-joined with whatever is already stored,
						// including values from earlier calls on the same map. For example,
						// <stuninfo>a</stuninfo><stuninfo>b</stuninfo> leaves "a,b".
						if (strTag.equals("relayinfo")) {
							String strExist;
							if (resultData.get(strTag) == null) {
								strExist = "";
							} else {
								strExist = (String) resultData.get(strTag);
							}
							strData = strExist + (strExist.equals("") ? "" : ",") + strData;
						} else if (strTag.equals("stuninfo")) {
							String strExist;
							if (resultData.get(strTag) == null) {
								strExist = "";
							} else {
								strExist = (String) resultData.get(strTag);
							}
							strData = strExist + (strExist.equals("") ? "" : ",") + strData;
						} else if (strTag.equals("turninfo")) {
							String strExist;
							if (resultData.get(strTag) == null) {
								strExist = "";
							} else {
								strExist = (String) resultData.get(strTag);
							}
							strData = strExist + (strExist.equals("") ? "" : ",") + strData;
						}

						resultData.put(strTag, strData);
					}
				}
			}
		}
	}

	//Collect router devices
	public static void collectRouterDevices(String methodName, Document doc, ArrayList resultData) {
		// Appends one map per matching device element found anywhere in the document. A null
		// methodName, doc or resultData, or an empty methodName, leaves resultData untouched.
		if (methodName.isEmpty() || doc == null || resultData == null) {
			return;
		}

		NodeList ndListDeviceList = doc.getElementsByTagName(methodName);
		for (int i = 0; i < ndListDeviceList.getLength(); i++) {
			Node ndItem = ndListDeviceList.item(i);
			if (ndItem.getNodeType() == Node.ELEMENT_NODE) {
				Element elmItem = (Element) ndItem;
				// Each matched element must contain devicename, and for kept devices also all six
				// other tags. If one is missing, item(0) is null and getTextContent throws
				// NullPointerException, which is not caught here.
				String strDeviceName = elmItem.getElementsByTagName("devicename").item(0).getTextContent();

				// Only devices whose name equals this fixed string, ignoring case, are collected.
				if (strDeviceName.equalsIgnoreCase("ASUS-Router")) {
					//remove duplicate item by deviceid
					String strDeviceId = elmItem.getElementsByTagName("deviceid").item(0).getTextContent();
					boolean bDisplay = false;
					// Duplicate check is a linear scan by deviceid over everything already in the
					// list, including entries added by previous calls. The first occurrence is
					// kept.
					for (int j = 0, total = resultData.size(); j < total; j++) {
						HashMap itemTemp = (HashMap) resultData.get(j);
						if (strDeviceId.equals(itemTemp.get("deviceid"))) {
							bDisplay = true;
							break;
						}
					}
					if (!bDisplay) {
						HashMap itemData = new HashMap();
						itemData.put("deviceid", strDeviceId);
						itemData.put("devicestatus", elmItem.getElementsByTagName("devicestatus").item(0).getTextContent());
						itemData.put("devicename", elmItem.getElementsByTagName("devicename").item(0).getTextContent());
						itemData.put("deviceservice", elmItem.getElementsByTagName("deviceservice").item(0).getTextContent());
						itemData.put("devicenat", elmItem.getElementsByTagName("devicenat").item(0).getTextContent());
						itemData.put("devicedesc", elmItem.getElementsByTagName("devicedesc").item(0).getTextContent());
						itemData.put("deviceip", elmItem.getElementsByTagName("deviceip").item(0).getTextContent());

						resultData.add(itemData);
					}
				}
			}
		}
	}

	public static void setLastErrorCode(int errorCode) {
		lastErrorCode = errorCode;
	}

	/**
	 * Recursively converts nested arrays to Lists and objects to Maps, keeping index order. Other
	 * values, including JSONObject.NULL, are added unchanged.
	 */
	public static List jsonArrayToList(JSONArray array) throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = jsonArrayToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = jsonObjectToMap((JSONObject) value);
			}
			list.add(value);
		}

		return list;
	}

	/**
	 * Mutually recursive with jsonArrayToList, converting each nested value the same way. Key
	 * order follows the HashMap, not the JSON text.
	 */
	public static Map jsonObjectToMap(JSONObject json) throws JSONException {
		Map map = new HashMap();

		Iterator<String> keysItr = json.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = json.get(key);
			if (value instanceof JSONArray) {
				value = jsonArrayToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = jsonObjectToMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * POSTs (or uses methodName as the HTTP verb) params as a JSON body and returns the parsed
	 * JSON reply. It returns null on empty input, any non-200 status, or any exception.
	 */
	public static JSONObject sendJsonRequest(String methodName, String requestUrl, String sid, HashMap params) {
		HttpsURLConnection urlConnection = null;
		JSONObject jsonReturn = null;

		// Cleared first so a stale code from an earlier call is never read as this call's result.
		setLastErrorCode(0);

		// Empty url, empty sid or empty params return null without a request; null arguments throw
		// NullPointerException here, outside the try.
		if (requestUrl.isEmpty() || sid.isEmpty() || !(params.size() > 0)) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		try {
			// The cast requires an https URL; an http URL throws ClassCastException, which the
			// catch turns into null.
			urlConnection = (HttpsURLConnection) new URL(requestUrl).openConnection();
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setRequestMethod(methodName);

			// Uses NatnlConfig.retryLimit as the dmapilevel value and leaves devicetype and appver
			// out of the cookie.
			String cookie = buildCookie(NatnlConfig.retryLimit, sid, "", "");
			Log.d("ParseFunction", "cookie=" + cookie);
			urlConnection.setRequestProperty("Set-Cookie", cookie);
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			urlConnection.setRequestProperty("Content-Type", "application/json");

			//Set parameter
			JSONObject jsonObj = new JSONObject(params);
			// The JSON body is encoded as UTF-8 and the stream closed before the response code is
			// read.
			byte object[] = jsonObj.toString().getBytes("UTF-8");
			OutputStream writer = urlConnection.getOutputStream();
			writer.write(object);
			writer.close();

			//Wait response
			int httpStatusCode = urlConnection.getResponseCode();
			Log.d("ParseFunction", "transmitJSONDocument, request url is " + requestUrl + ", httpStatusCode is " + String.valueOf(httpStatusCode));
			// Only exactly 200 counts as success; any other status, such as 201 or 204, is
			// recorded and yields null.
			if (httpStatusCode != HttpURLConnection.HTTP_OK) {
				setLastErrorCode(httpStatusCode);
				Log.d("AiHome", "ParseFunction connection fail" + ", methodName is " + methodName + ", httpStatusCode is " + String.valueOf(httpStatusCode));
				return null;
			}

			//Receive response
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				sb.append("\n");
				line = reader.readLine();
			}
			reader.close();
			// Each line gets a trailing newline, which JSON parsing ignores. A body that is not a
			// JSON object throws and returns null with lastErrorCode still 0.
			jsonReturn = new JSONObject(sb.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("ParseFunction", "exception", ex);
			return null;
		} finally {
			// Disconnect runs on every path, including the early null return for a non-200 status.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return jsonReturn;
	}

	/**
	 * Sends a JSON request with an optional Authorization header and returns the HTTP status code, or -1 on failure.
	 */
	public static int sendJsonRequestWithAuth(String methodName, String requestUrl, String authorization, HashMap params) {
		HttpsURLConnection urlConnection = null;

		// Empty url or empty params return -1 without a request. This method never touches
		// lastErrorCode, and it does not read the response body.
		if (requestUrl.isEmpty() || !(params.size() > 0)) {
			return -1;
		}

		// Stays -1 if any exception occurs before a status arrives. A null authorization throws
		// inside the try and also gives -1.
		int httpStatusCode = -1;
		try {
			urlConnection = (HttpsURLConnection) new URL(requestUrl).openConnection();
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setRequestMethod(methodName);

			//Add authorization
			if (!authorization.equals("")) {
				// An empty authorization string sends no Authorization header.
				urlConnection.setRequestProperty("Authorization", authorization);
			}
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			urlConnection.setRequestProperty("Content-Type", "application/json");

			//Set parameter
			JSONObject jsonObj = new JSONObject(params);
			byte object[] = jsonObj.toString().getBytes("UTF-8");
			OutputStream writer = urlConnection.getOutputStream();
			writer.write(object);
			writer.close();

			//Wait response
			httpStatusCode = urlConnection.getResponseCode();
			Log.d("ParseFunction", "transmitJSONDocumentWithAuthorization, request url is " + requestUrl + ", httpStatusCode is " + String.valueOf(httpStatusCode));
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("ParseFunction", "exception", ex);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Any status the server returns comes back unchanged, so callers must check for 200
		// themselves.
		return httpStatusCode;
	}

	/**
	 * Calls sendJsonRequest up to maxRetries times, waiting 500 ms between tries. It retries only
	 * on 500, 502 or 504 and stops on success or any other failure. If maxRetries is 0 or less, it
	 * sends nothing and returns null.
	 */
	public static JSONObject sendJsonRequestWithRetry(String methodName, String requestUrl, String sid, HashMap params, int maxRetries) {
		int retryCount = 0;
		JSONObject resultData = null;

		while (retryCount < maxRetries) {
			try {
				resultData = sendJsonRequest(methodName, requestUrl, sid, params);
				if (resultData != null) {
					break;
				} else {
					int httpStatusCode = getLastErrorCode();
					// Because lastErrorCode is 0 after input errors or exceptions, those failures
					// stop the loop instead of retrying. For example, with maxRetries 3 and three
					// 502 replies, three requests are sent and null is returned.
					if (httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR || httpStatusCode == HttpURLConnection.HTTP_BAD_GATEWAY || httpStatusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
						Thread.sleep(500);
						retryCount = retryCount + 1;
						Log.d("ParseFunction", "transmitJSONDocumentWithRetry, retry connection(retryCount=" + retryCount + ") because errorCode is " + String.valueOf(httpStatusCode));
					} else {
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d("ParseFunction", "exception", ex);
				// Reached by exceptions that escape sendJsonRequest, such as a null argument, or
				// by an interrupted sleep.
				return null;
			}
		}

		return resultData;
	}

	/**
	 * Always POSTs an XML document whose root element is methodName and whose children hold the
	 * params. The XML reply is parsed into a Document; empty input, a non-200 status or any
	 * exception gives null.
	 */
	public static Document sendXmlRequest(String requestUrl, String methodName, int dmApiLevel, String sid, String appver, HashMap params) {
		Document parsedDocument = null;
		StringBuilder sb = new StringBuilder();
		HttpsURLConnection urlConnection = null;

		setLastErrorCode(0);

		// Unlike sendJsonRequest, an empty sid is allowed; sid and appver must still be non-null
		// for buildCookie.
		if (requestUrl.isEmpty() || methodName.isEmpty() || !(params.size() > 0)) {
			return null;
		}

		try {
			urlConnection = (HttpsURLConnection) new URL(requestUrl).openConnection();
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setRequestMethod("POST");

			// This cookie includes dmApiLevel, the configured platform id as devicetype, and
			// appver.
			String cookie = buildCookie(dmApiLevel, sid, NatnlConfig.platformId, appver);
			Log.d("ParseFunction", "cookie1 " + cookie);

			urlConnection.setRequestProperty("Set-Cookie", cookie);
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			//Create document
			DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			Node methodNode = document.createElement(methodName);
			document.appendChild(methodNode);

			// One child element per entry, named by the key's toString(). A key that is not a
			// valid XML name throws DOMException and yields null. Child order follows HashMap
			// iteration, so it is not the insertion order.
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry mapElement = (Map.Entry) iterator.next();
				Node element = document.createElement(mapElement.getKey().toString());
				// Entries with a null value are omitted from the document entirely.
				if (mapElement.getValue() != null) {
					Text data = document.createTextNode(mapElement.getValue().toString());
					element.appendChild(data);
					methodNode.appendChild(element);
				}
			}

			//Set document to xml format
			Properties properties = new Properties();
			properties.setProperty(OutputKeys.MEDIA_TYPE, "xml");
			properties.setProperty(OutputKeys.VERSION, "1.0");
			properties.setProperty(OutputKeys.ENCODING, "utf-8");

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperties(properties);
			StreamResult result = new StreamResult();
			// Only the root element is serialized, as a UTF-8 XML 1.0 document.
			DOMSource source = new DOMSource(document.getDocumentElement());
			ByteArrayOutputStream xmlStream = new ByteArrayOutputStream();
			result.setOutputStream(xmlStream);
			transformer.transform(source, result);

			//Send request
			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
			out.write(xmlStream.toString().getBytes());
			out.flush();

			//Wait response
			int httpStatusCode = urlConnection.getResponseCode();
			Log.d("ParseFunction", "transmitXMLDocument, methodName is " + methodName + ", httpStatusCode is " + String.valueOf(httpStatusCode));
			// Only exactly 200 counts as success; any other status is stored in lastErrorCode for
			// the retry wrapper.
			if (httpStatusCode != HttpURLConnection.HTTP_OK) {
				setLastErrorCode(httpStatusCode);
				Log.d("AiHome", "ParseFunction connection fail" + ", methodName is " + methodName + ", httpStatusCode is " + String.valueOf(httpStatusCode));
				return null;
			}

			//Receive Document
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				sb.append("\n");
				line = reader.readLine();
			}
			reader.close();

			//Parse return to document
			InputSource is = new InputSource(new StringReader(sb.toString()));
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			//Do not resolve external entities
			documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// A reply that is not well-formed XML throws and returns null with lastErrorCode still
			// 0.
			parsedDocument = documentBuilder.parse(is);
		} catch (Exception ex) {
			Log.d("AiHome", "ParseFunction exception ", ex);
			ex.printStackTrace();
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return parsedDocument;
	}

	/**
	 * Same retry rule as sendJsonRequestWithRetry. There are up to maxRetries requests, 500 ms
	 * apart, with a retry only after a 500, 502 or 504 status, and no request at all when
	 * maxRetries is 0 or less.
	 */
	public static Document sendXmlRequestWithRetry(String requestUrl, String methodName, int dmApiLevel, String sid, String appver, HashMap params,
	                                               int maxRetries) {
		int retryCount = 0, httpStatusCode = -1;
		Document parsedDocument = null;

		while (retryCount < maxRetries) {
			try {
				parsedDocument = sendXmlRequest(requestUrl, methodName, dmApiLevel, sid, appver, params);
				if (parsedDocument != null) {
					break;
				} else {
					httpStatusCode = getLastErrorCode();
					if (httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR || httpStatusCode == HttpURLConnection.HTTP_BAD_GATEWAY || httpStatusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
						Thread.sleep(500);
						retryCount = retryCount + 1;
						Log.d("ParseFunction", "transmitXMLDocumentWithRetry, retry connection(retryCount=" + retryCount + ") because errorCode is " + String.valueOf(httpStatusCode));
					} else {
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d("ParseFunction", "exception", ex);
				return null;
			}
		}
		return parsedDocument;
	}
}
