package com.teltario.aihome.aiadvisor.ollama;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;
import java9.util.function.Function;
import java9.util.function.Supplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSource;

/**
 * Drives a question through embedding, FAQ lookup and a streamed model reply, publishing text,
 * errors and a loading flag as LiveData.
 */
public class OllamaViewModel extends ViewModel {

    private final MutableLiveData<String> answer = new MutableLiveData<>();
    private final MutableLiveData<String> error = new MutableLiveData<>();
    /**
     * Set false when a request starts and true once the reply is complete, so true means finished,
     * not busy.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<List<String>> tip = new MutableLiveData<>();

    private Context appContext;
    private OkHttpClient client;
    private List<String> hits = new ArrayList<>();
    private List<String> references = new ArrayList<>();
    private String query = ""; // 初始化为空字符串
    /**
     * Holds the last stage of the chain built in search; the stages check it to stop after
     * cancelRequest.
     */
    private CompletableFuture pendingRequest; // 跟踪 CompletableFuture 对象
    /**
     * volatile because OkHttp callbacks read it on another thread; it always holds only the most
     * recent call.
     */
    private volatile Call call; // 用于保存当前 Call 对象

    public OllamaViewModel(Context context) {
        // Application context, so the ViewModel keeps no Activity reference.
        this.appContext = context.getApplicationContext(); // 只获取上下文
    }

    private enum SearchStatus {
        HIT,
        NOT_FOUND,
        REFERENCE
    }

    /**
     * Always completes with NOT_FOUND, so hits and references stay empty and every question goes
     * to the model.
     */
    private CompletableFuture<SearchStatus> searchFaq(String embedding) {
        return CompletableFuture.supplyAsync(new Supplier<SearchStatus>() {
            @Override
            public SearchStatus get() {
                // 目前一律視為未找到
                return SearchStatus.NOT_FOUND;
            }
        });
    }

    private void createClient() {
        // 创建 HttpLoggingInterceptor，不要记录Header和Body
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        // A streamed reply fails if the server sends nothing for more than 30 seconds between
        // reads; connecting is limited to 15.
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    /**
     * Stops both the chain and the HTTP call; a cancelled call's onFailure is only logged, never
     * published to error.
     */
    public void cancelRequest() {
        // 取消 CompletableFuture 任务
        if (pendingRequest != null && !pendingRequest.isDone()) {
            pendingRequest.cancel(true);
        }

        // 取消 OkHttpClient 的 Call 对象
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    public LiveData<String> getError() {
        return error;
    }

    public LiveData<List<String>> getTip() {
        return tip;
    }

    public LiveData<String> getAnswer() {
        return answer;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * Only one search is tracked: a new call replaces pendingRequest and call without cancelling
     * the earlier ones.
     */
    public void search(String text) {
        this.query = text; // 保存用户输入
        hits.clear(); // 清空容器
        references.clear(); // 清空容器

        pendingRequest = request(text, new RequestEmbedText(), true)
                .thenCompose(new Function<String, CompletionStage<SearchStatus>>() {
                    @Override
                    public CompletionStage apply(String embedding) {
                        // Ends the chain after cancelRequest; the CancellationException is
                        // filtered out before it reaches error.
                        if (((CompletableFuture) pendingRequest).isCancelled()) {
                            return CompletableFuture.failedFuture(new CancellationException());
                        }
                        return searchFaq(embedding); // 返回 CompletableFuture<SearchStatus>
                    }
                })
                .thenCompose(new Function<SearchStatus, CompletionStage<String>>() {
                    @Override
                    public CompletionStage apply(SearchStatus status) {
                        if (((CompletableFuture) pendingRequest).isCancelled()) {
                            return CompletableFuture.failedFuture(new CancellationException());
                        }
                        // 根據不同的status來返回不同型別的CompletableFuture
                        if (status == SearchStatus.HIT) {
                            StringBuilder builder = new StringBuilder();
                            for (String item : hits) {
                                builder.append(item).append("\n");
                            }
                            // 直接在這裡設置結果，並返回一個帶有結果的 CompletableFuture
                            answer.postValue(builder.toString());
                            loading.postValue(true);
                            return CompletableFuture.completedFuture(""); // 返回空字串
                        } else {
                            // 否則繼續向模型請求
                            if (OllamaSettingDialog.apiMode == 1) {
                                if (status == SearchStatus.REFERENCE) {
                                    StringBuilder builder = new StringBuilder();
                                    for (String item : references) {
                                        builder.append(item).append("\n");
                                    }
                                    // References are appended directly to the question, e.g.
                                    // "How?" with ["A", "B"] becomes "How?A\nB\n".
                                    String m = text + builder;
                                    return request(m, new RequestDeepSeekChat(), false);
                                } else {
                                    return request(text, new RequestDeepSeekChat(), false);
                                }
                            } else if (OllamaSettingDialog.apiMode == 2) {
                                return request(text, new RequestDeepSeek(), false);
                            } else {
                                return request(text, new RequestDeepSeek(), false);
                            }
                        }
                    }
                })
                .exceptionally(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) {
                        // Returning null completes the chain normally with null, so failures
                        // surface only through the error LiveData.
                        Log.d("CCC", "OllamaViewModel - throwable: " + throwable.getMessage());
                        if (!(throwable instanceof CancellationException)) {
                            error.postValue(throwable.getMessage());
                        }
                        return null;
                    }
                });
    }

    /**
     * Posts item to the server on port 11434. The future completes with the parsed embedding, or
     * with "" once a stream has ended.
     */
    public CompletableFuture request(String item, RequestModel requestModel, boolean isGetEmbedding) {

        String url = "http://" + OllamaSettingDialog.serverIp + ":11434/";
        // Marks a new request as in progress; the final line or a hit sets it back to true.
        loading.postValue(false);

        CompletableFuture future = new CompletableFuture();

        // The client is built lazily once and then reused for every request.
        if (client == null) {
            createClient();
        }

        // 创建请求的MediaType
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // 创建请求体
        RequestBody body = RequestBody.create(
                requestModel.buildRequestBody(item),
                JSON
        );
        // 创建请求对象
        Request request = new Request.Builder()
                .url(url + requestModel.getUrl())
                .post(body)
                .build();
        // 创建并执行异步请求
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancellation is judged from the field, i.e. the most recent call, not from the
                // callback's own call argument.
                if (OllamaViewModel.this.call.isCanceled()) {
                    Log.d("CCC", "Call was cancelled");
                } else {
                    future.completeExceptionally(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status or a missing body fails the future with the HTTP code.
                if (response.body() == null || !response.isSuccessful()) {
                    future.completeExceptionally(new RuntimeException("Request failed: " + response.code()));
                    return;
                }

                // Embedding replies are one JSON object read whole; chat and generate replies are
                // NDJSON, one object per line.
                if (isGetEmbedding) {
                    try {
                        String str = response.body().string();
                        String result = requestModel.parseResponse(str);
                        future.complete(result);
                        return;
                    } catch (Exception e) {
                        future.completeExceptionally(e);
                        return;
                    }
                }

                // 使用 Okio 的 BufferedSource 来逐行读取响应体
                BufferedSource source = response.body().source();

                // 用于存储解析后的响应
                StringBuilder parsedResponse = new StringBuilder();

                // 逐行解析 NDJSON 响应
                while (!source.exhausted()) {
                    // Reads until the stream ends; each line is parsed on its own, and a bad line
                    // is logged and skipped.
                    String line = source.readUtf8Line(); // 读取一行数据

                    try {
                        String str = requestModel.parseResponse(line);

                        if (requestModel instanceof RequestWithStatus) {
                            // The model marks its final line with done; loading turns true at that
                            // point.
                            boolean isDone = ((RequestWithStatus) requestModel).getDone();
                            if (isDone) {
                                loading.postValue(true);
                            }
                        }

                        if (!str.isEmpty()) {
                            parsedResponse.append(str);
                            // Each update publishes the whole text so far, not just the new chunk.
                            answer.postValue(parsedResponse.toString());
                        }
                    } catch (Exception e) {
                        Log.e("CCC", "OllamaViewModel - onResponse: " + e.getMessage());
                    }
                }

                // Stream text is delivered through answer, so the future only signals completion
                // with "".
                future.complete("");
            }
        });

        return future;
    }
}
