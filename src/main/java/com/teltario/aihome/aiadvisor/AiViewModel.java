package com.teltario.aihome.aiadvisor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * The cloud AI advisor's chat: each question goes with the conversation so far to the advisor
 * server named by the "ai_advisor_server" setting (the "MainActivity" preferences), whose reply
 * streams back as NDJSON lines {"message": {"content": ...}, "done": ..., "tips": [...]}. The text
 * so far is published on answerData, the whole reply on fullResponseData, and a day allows
 * dailyLimit questions.
 */
public class AiViewModel extends ViewModel {
    private static final String PREFS = "MainActivity";
    private static final int dailyLimit = 50;

    private final MutableLiveData<String> answerData = new MutableLiveData<>();
    private final MutableLiveData<String> errorData = new MutableLiveData<>();
    private final MutableLiveData<String> fullResponseData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> limitReachedData = new MutableLiveData<>(false);
    private final MutableLiveData<List<String>> ragTipsData = new MutableLiveData<>();

    private final SharedPreferences prefs;
    private final OkHttpClient client = new OkHttpClient();
    private JSONArray history = new JSONArray();
    private volatile Call call;

    public AiViewModel(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public LiveData<String> getAnswerData() {
        return answerData;
    }

    public LiveData<String> getErrorData() {
        return errorData;
    }

    public LiveData<String> getFullResponseData() {
        return fullResponseData;
    }

    public LiveData<Boolean> getLimitReachedData() {
        return limitReachedData;
    }

    public LiveData<List<String>> getRagTipsData() {
        return ragTipsData;
    }

    /** The start of the next day, when the day's count of questions starts again. */
    public long getResetTime() {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(prefs.getLong("ai_advisor_day", System.currentTimeMillis()));
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DAY_OF_YEAR, 1);
        return next.getTimeInMillis();
    }

    public boolean isDailyLimitReached() {
        return System.currentTimeMillis() < getResetTime() && prefs.getInt("ai_advisor_count", 0) >= dailyLimit;
    }

    public void ask(String question) {
        if (isDailyLimitReached()) {
            limitReachedData.postValue(true);
            return;
        }
        int count = System.currentTimeMillis() < getResetTime() ? prefs.getInt("ai_advisor_count", 0) : 0;
        prefs.edit().putLong("ai_advisor_day", System.currentTimeMillis()).putInt("ai_advisor_count", count + 1).apply();

        String body;
        try {
            history.put(new JSONObject().put("role", "user").put("content", question));
            body = new JSONObject().put("messages", history).put("stream", true).toString();
        } catch (Exception e) {
            errorData.postValue(e.getMessage());
            return;
        }
        Request request;
        try {
            request = new Request.Builder()
                    .url(prefs.getString("ai_advisor_server", "") + "/api/chat")
                    .post(RequestBody.create(body, MediaType.parse("application/json; charset=utf-8")))
                    .build();
        } catch (IllegalArgumentException e) {
            errorData.postValue(e.getMessage());
            return;
        }
        Call current = client.newCall(request);
        call = current;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled()) {
                    errorData.postValue(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                readAnswer(c, response);
            }
        });
    }

    private void readAnswer(Call c, Response response) {
        if (!response.isSuccessful() || response.body() == null) {
            errorData.postValue("Request failed: " + response.code());
            return;
        }
        StringBuilder text = new StringBuilder();
        try {
            BufferedSource source = response.body().source();
            while (!source.exhausted() && !c.isCanceled()) {
                String line = source.readUtf8Line();
                if (line == null || line.isEmpty()) {
                    continue;
                }
                JSONObject chunk = new JSONObject(line);
                JSONObject message = chunk.optJSONObject("message");
                if (message != null && !message.optString("content").isEmpty()) {
                    text.append(message.optString("content"));
                    answerData.postValue(text.toString());
                }
                JSONArray tips = chunk.optJSONArray("tips");
                if (tips != null) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < tips.length(); i++) {
                        list.add(tips.optString(i));
                    }
                    ragTipsData.postValue(list);
                }
            }
            if (!c.isCanceled()) {
                history.put(new JSONObject().put("role", "assistant").put("content", text.toString()));
                fullResponseData.postValue(text.toString());
            }
        } catch (Exception e) {
            Log.e("AiHome", "AiViewModel answer", e);
            if (!c.isCanceled()) {
                errorData.postValue(e.getMessage());
            }
        }
    }

    public void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }

    public void clearChatHistory() {
        history = new JSONArray();
    }
}
