/*
 * Streaming request to the chat endpoint that carries a multi-turn conversation. buildRequestBody
 * appends the user turn to the history and sends the whole history. parseResponse, called once per
 * streamed chunk, hides think-tagged reasoning and accumulates the visible reply. On the done
 * chunk it stores that reply as the assistant turn, so the next request includes it.
 */
package com.teltario.aihome.aiadvisor.ollama;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Streams chat replies; the conversation history is shared by all instances.
public class RequestDeepSeekChat extends RequestWithStatus {
    /**
     * Grows by one user message per request and one assistant message per completed reply, until
     * clearHistory replaces it.
     */
    private static JSONArray history = new JSONArray();
    private boolean thinking = false;
    /**
     * Visible reply text collected so far for the current turn; it is emptied after the done chunk
     * is stored.
     */
    private StringBuilder answer = new StringBuilder();

    static public void clearHistory() {
        if (history == null) return;
        history = null;
        history = new JSONArray();
    }

    @Override
    public String buildRequestBody(String item) {
        JSONObject requestBody = new JSONObject();

        // {"role": "user","content": "why is the sky blue?"}
        try {
            JSONObject message = new JSONObject();
            message.put("role", "user");
            message.put("content", item);
            // The user message is added before anything is sent, so it stays in the history even
            // if the request later fails.
            history.put(message);

            requestBody.put("model", getModel());
            requestBody.put("messages", history);
            requestBody.put("stream", true);
        } catch (Exception e) {
            // Errors are only logged, and a possibly partial body is still returned.
            Log.e("AiHome", "RequestDeepSeekChat - getRequestBody exception:", e);
        }

        return requestBody.toString();
    }

    @Override
    public String parseResponse(String str) throws JSONException {
        // This parse sits outside the try, so malformed JSON throws to the caller. A missing
        // "message" key is caught below instead.
        JSONObject jobj = new JSONObject(str);
        try {
            JSONObject messageObject = jobj.getJSONObject("message");
            String content = messageObject.optString("content", "");
            boolean isDone = jobj.optBoolean("done", false);

            if (content.equals("<think>")) {
                thinking = true;
                return "";
            } else if (content.equals("</think>")) {
                thinking = false;
                return "";
            }

            // Chunks inside a think block are neither returned nor added to answer, so reasoning
            // never enters the history.
            if (thinking) {
                return "";
            }

            answer.append(content);

            // Example: the chunks "Hel", "lo", then a done chunk with "" store an assistant turn
            // "Hello" and reset answer.
            if (isDone) {
                setDone(true);
                String answerStr = answer.toString();
                JSONObject message = new JSONObject();
                message.put("role", "assistant");
                message.put("content", answerStr);
                history.put(message);
                answer.setLength(0);
            }

            return content;
        } catch (JSONException e) {
            Log.e("AiHome", "VoiceTestFragment - sendRequest exception:", e);
        }

        // Reached only when the chunk had no "message" object or building the history entry
        // failed.
        return "";
    }

    public String getModel() {
        return "deepseek-r1:1.5b";
    }

    @Override
    public String getUrl() {
        return "api/chat";
    }
}
