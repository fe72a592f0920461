/*
 * Runs a captcha-and-login sequence against a device through the DUTUtil library and reports the
 * outcomes through LiveData. Each blocking library call runs on a background future. setHostName
 * must be called before getCaptcha or login, because both read the host from hostNameLiveData on
 * their worker thread. getCaptcha downloads a GIF into a fixed cache file and posts its path.
 * login sets the host address, then authorizes after a two-second delay and posts the result code;
 * on a nonzero code it also fetches header-info JSON and parses it into a LoginHeaderInfoModel.
 */
package com.valvibex.aiwizard.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUTUtilInteger;
import com.valvibex.aiwizard.model.LoginHeaderInfoModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

public class DutUtilLoginViewModel extends AndroidViewModel {

    /**
     * Created and configured in the constructor, and set to null in onCleared. The login and
     * header-info futures use this instance, while the captcha download calls a static method.
     */
    private DUTUtil dutUtil;
    private final MutableLiveData<String> hostNameLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> loginResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<LoginHeaderInfoModel> loginHeaderInfoLiveData = new MutableLiveData<>();
    /**
     * Lets only one captcha download run at a time. getCaptcha sets it before starting the future,
     * and the completion handler clears it whether the download worked or not.
     */
    private final AtomicBoolean isGettingCaptcha = new AtomicBoolean(false);
    private final MutableLiveData<String> captchaIconLiveData = new MutableLiveData<>();
    /**
     * A single fixed file in the app cache dir, so each captcha fetch writes to the same path.
     */
    private final String captchaIconFilePath;
    private final Gson gson = new Gson();

    public DutUtilLoginViewModel(@NonNull Application application) {
        super(application);
        this.dutUtil = new DUTUtil();
        dutUtil.init("");
        dutUtil.connectTimeout(10);
        captchaIconFilePath = application.getCacheDir().getPath() + "/login_captcha.gif";
    }

    private CompletableFuture<String> getCaptchaFuture(String filePath) {
        return CompletableFuture.supplyAsync(() -> {
            // The host is whatever setHostName last stored. A return of 0 means the GIF was
            // written to filePath; any other code is turned into text by strError.
            int result = DUTUtil.RT_getLoginCaptchaGIF(hostNameLiveData.getValue(), 80, 0, 6000, filePath);
            Log.i("AiWizard", "DutUtilLoginViewModel: - RT_getLoginCaptchaGIF result = " + result);
            if (result != 0) {
                Log.d("AiWizard", "DutUtilLoginViewModel: RT_getLoginCaptchaGIF error message = " + DUTUtil.strError(result));
                // Library failures complete the future normally with "", so getCaptcha posts an
                // empty path instead of seeing an exception.
                return "";
            } else {
                File captchaIconFile = new File(filePath);
                // The file size is only logged.
                int captchaIconFileSize = Integer.parseInt(String.valueOf(captchaIconFile.length()));
                Log.i("AiWizard", "DutUtilLoginViewModel: RT_getLoginCaptchaGI - GIF file size = " + captchaIconFileSize);
                return filePath;
            }
        });
    }

    private CompletableFuture<String> getLoginHeaderInfoFuture() {
        return CompletableFuture.supplyAsync(() -> {
            StringBuilder headers = new StringBuilder();
            // The library fills headers; its text is used only when the return code is 0.
            int loginHeaderInfo = dutUtil.loginHeaderInfo(headers);
            Log.i("AiWizard", "DutUtilLoginViewModel: - loginHeaderInfo result = " + loginHeaderInfo);
            if (loginHeaderInfo != 0) {
                Log.d("AiWizard", "DutUtilLoginViewModel: loginHeaderInfo error message = " + DUTUtil.strError(loginHeaderInfo));
                return "";
            } else {
                return headers.toString();
            }
        });
    }

    private CompletableFuture<Integer> loginFuture(String deviceIP, int devicePort, int longDistId, String processId, String encodePassword, String captcha) {
        // delayedExecutor starts this task about two seconds after submission rather than right
        // away.
        return CompletableFuture.supplyAsync(() -> {
            int hostAddressResult = dutUtil.hostAddress(deviceIP, devicePort, longDistId);
            Log.i("AiWizard", "DutUtilLoginViewModel: loginFuture - hostAddress result = " + hostAddressResult);
            if (hostAddressResult != 0) {
                Log.d("AiWizard", "DutUtilLoginViewModel: loginFuture hostAddress error message = " + DUTUtil.strError(hostAddressResult));
                // Throwing completes the future exceptionally, so authorization is never attempted
                // and login maps the failure to -1.
                throw new RuntimeException("hostAddress failed");
            } else {
                // limitedTime is an out value that is not read after the call.
                DUTUtilInteger limitedTime = new DUTUtilInteger(0);
                int authorizationResult = dutUtil.authorization(processId, encodePassword, limitedTime, captcha);
                Log.i("AiWizard", "DutUtilLoginViewModel: loginFuture - authorization result = " + authorizationResult);
                if (authorizationResult != 0) {
                    Log.d("AiWizard", "DutUtilLoginViewModel: loginFuture authorization error message = " + DUTUtil.strError(authorizationResult));
                    // For code -1, getLastError fills three values and they are logged as
                    // "remain,defLimitedTime,status"; for example, 3, 60 and 1 give "3,60,1".
                    if (authorizationResult == -1) {
                        DUTUtilInteger remain = new DUTUtilInteger(0);
                        DUTUtilInteger defLimitedTime = new DUTUtilInteger(0);
                        DUTUtilInteger status = new DUTUtilInteger(0);
                        dutUtil.getLastError(remain, defLimitedTime, status);
                        String lastErrorString =  String.valueOf(remain.getIntvalue()) + "," +
                                String.valueOf(defLimitedTime.getIntvalue());

                        lastErrorString += ("," +  String.valueOf(status.getIntvalue()));
                        Log.d("AiWizard", "DutUtilLoginViewModel: loginFuture authorization = " + lastErrorString);
                    }
                }
                // Nonzero authorization codes are returned, not thrown, so login can post them and
                // branch on them.
                return authorizationResult;
            }
        }, CompletableFuture.delayedExecutor(2L, TimeUnit.SECONDS));
    }


    /**
     * Starts a captcha download unless one is already running.
     */
    public void getCaptcha() {
        if (isGettingCaptcha.get()) {
            Log.i("AiWizard", "Already getting captcha. Skip");
            return;
        }
        isGettingCaptcha.set(true);
        // This lambda parameter shadows the field: it holds the future's result, which is the path
        // on success or "" on a library error.
        getCaptchaFuture(captchaIconFilePath).whenComplete((captchaIconFilePath, throwable) -> {
            isGettingCaptcha.set(false);
            if (throwable != null) {
                Log.e("AiWizard", "Get captcha failed");
                captchaIconLiveData.postValue("");
            }
            captchaIconLiveData.postValue(captchaIconFilePath);
        });
    }

    public MutableLiveData<String> getCaptchaIconLiveData() {
        return captchaIconLiveData;
    }

    public MutableLiveData<LoginHeaderInfoModel> getLoginHeaderInfoLiveData() {
        return loginHeaderInfoLiveData;
    }

    public MutableLiveData<Integer> getLoginResultLiveData() {
        return loginResultLiveData;
    }

    public void login(String processId, String encodePassword, String captchaString) {
        // Clears both results synchronously, so observers see null before the new outcome.
        // setValue requires the main thread.
        loginResultLiveData.setValue(null);
        loginHeaderInfoLiveData.setValue(null);
        // Uses the stored host name with port 80 and a longDistId of 0.
        loginFuture(hostNameLiveData.getValue(), 80, 0, processId, encodePassword, captchaString)
                .thenCompose(authorizationResult -> {
                    if (authorizationResult != 0) {
                        // Login failed, get login header info.
                        Log.i("AiWizard", "Login failed, try to get login header info");
                        // Posts the failure code first, then chains the header-info fetch, whose
                        // string reaches whenComplete.
                        loginResultLiveData.postValue(authorizationResult);
                        return getLoginHeaderInfoFuture();
                    } else {
                        loginResultLiveData.postValue(0);
                        // On success an empty string is passed on, so the header-parsing step is
                        // skipped.
                        return CompletableFuture.completedFuture("");
                    }
                }).whenComplete((loginHeaderInfoString, throwable) -> {
                    if (throwable != null) {
                        // An exceptional completion, for example a failed hostAddress, is reported
                        // as result -1.
                        loginResultLiveData.postValue(-1);
                    }
                    // Only a non-empty header string is parsed with Gson, and a null model is not
                    // posted.
                    if (!loginHeaderInfoString.isEmpty()) {
                        LoginHeaderInfoModel loginHeaderInfoModel = gson.fromJson(loginHeaderInfoString, LoginHeaderInfoModel.class);
                        if (loginHeaderInfoModel != null) {
                             loginHeaderInfoLiveData.postValue(loginHeaderInfoModel);
                        }
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.dutUtil = null;
    }

    /**
     * Uses setValue, so this must be called on the main thread.
     */
    public void setHostName(String hostName) {
        hostNameLiveData.setValue(hostName);
    }
}
