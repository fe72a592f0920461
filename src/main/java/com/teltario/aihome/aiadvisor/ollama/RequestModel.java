/*
 * Contract for one request type: it builds a JSON body from an input string, converts one response
 * text into a result string, and gives the endpoint path.
 */
package com.teltario.aihome.aiadvisor.ollama;

import org.json.JSONException;

public interface RequestModel {
    abstract public String buildRequestBody(String item);
    abstract public String parseResponse(String str) throws JSONException;
    /**
     * The path is relative to the server base, as in "api/chat".
     */
    abstract public String getUrl();
}
