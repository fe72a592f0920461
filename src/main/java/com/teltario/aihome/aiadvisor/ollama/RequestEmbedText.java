/*
 * Non-streaming request to the embeddings endpoint. buildRequestBody pairs one text with the
 * embedding model, and parseResponse returns the reply's embedding field as its JSON text, or an
 * empty string when the field is absent.
 */
package com.teltario.aihome.aiadvisor.ollama;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestEmbedText implements RequestModel {
    @Override
    public String buildRequestBody(String item) {
        JSONObject message = new JSONObject();
        try {
            message.put("model", getModel());
            message.put("prompt", item);
        } catch (Exception e) {
            // A failure to build the JSON is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return message.toString();
    }

    @Override
    public String parseResponse(String str) throws JSONException {
        JSONObject obj = new JSONObject(str);
        return obj.optString("embedding", "");
    }

    public String getModel() {
        return "nomic-embed-text";
    }

    @Override
    public String getUrl() {
        return "api/embeddings";
    }
}
