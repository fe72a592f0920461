/*
 * Turns text into a JSONObject, retrying once after stripping trailing commas before a closing
 * brace when the first parse fails.
 */
package com.teltario.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static JSONObject newJsonObject() {
        return new JSONObject();
    }

    public static JSONObject parseJson(String json) throws JSONException {
        JSONObject obj;

        // Null or empty input yields a new empty object rather than an exception.
        if(json == null || json.length() == 0) {
            return newJsonObject();
        }

        // Collects both parse errors, so the final JSONException reports the input length and each
        // failure.
        String log = "JSONUtils exception " + json.length();
        try
        {
            obj = new JSONObject(json);
            return obj;
        }catch (Exception e){
            ASLog.d("JSONUtils", "json format exception 1");
            log += "\n" + e.toString();
            try {
                ASLog.d("JSONUtils", "json " + json );
                // Only these exact spacings are handled: "{\"a\":1, }" becomes "{\"a\":1}", but a
                // tab between comma and brace stays.
                json = json.replace(",}","}");
                json = json.replace(",\n}","}");
                json = json.replace(",\n\n}","}");
                json = json.replace(", }","}");
                json = json.replace(",  }","}");
                json = json.replace(", \n}","}");
                json = json.replace(",\n }","}");
                ASLog.d("JSONUtils", "json " + json );
                obj = new JSONObject(json);
                return obj;
            }catch(Exception e2)
            {
                ASLog.d("JSONUtils", "json format exception 2");
                log += "\n" + e2.toString();
                throw(new JSONException(log));
            }
        }
    }

}
