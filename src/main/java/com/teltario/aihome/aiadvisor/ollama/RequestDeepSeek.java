/*
 * Streaming request to the generate endpoint. buildRequestBody turns one prompt into a JSON body
 * with streaming turned on, and parseResponse is called once per streamed JSON chunk. Chunks
 * between a <think> and a </think> token return empty strings, so callers receive only answer
 * text. The final chunk sets the inherited done flag.
 */
package com.teltario.aihome.aiadvisor.ollama;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDeepSeek extends RequestWithStatus {
    /**
     * This state carries across parseResponse calls, so an instance belongs to a single stream.
     */
    private boolean thinking = false;

    @Override
    public String buildRequestBody(String item) {
        JSONObject message = new JSONObject();
        try {
            message.put("model", getModel());
            message.put("prompt", item);
            message.put("stream", true);
        } catch (Exception e) {
            // A failure to build the JSON is rethrown unchecked, so the caller never gets a
            // half-built body.
            throw new RuntimeException(e);
        }
        return message.toString();
    }

    @Override
    public String parseResponse(String str) throws JSONException {
        Log.d("CCC", "handleResponseData str:" + str);
        JSONObject obj = new JSONObject(str);
        String content = obj.optString("response", "");
        boolean isDone = obj.optBoolean("done", false);

        // A tag is recognised only when a chunk is exactly that tag. For example, the chunks
        // "<think>", "plan", "</think>", "Hi" return "", "", "", "Hi".
        if (content.equals("<think>")) {
            thinking = true;
            return "";
        } else if (content.equals("</think>")) {
            thinking = false;
            return "";
        }

        // This check comes before the thinking test, so a final chunk still sets done even inside
        // a think block.
        if (isDone) {
            setDone(true);
        }

        if (thinking) {
            return "";
        }

        return content;
    }

    public String getModel() {
        return "deepseek-r1:1.5b";
    }

    /**
     * Path relative to the server base URL, with no leading slash.
     */
    @Override
    public String getUrl() {
        return "api/generate";
    }
}
