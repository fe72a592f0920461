/*
 * Tracks one operation through creation, start, progress and finish, timestamping each phase and
 * collecting a key/value log. Each progress update and the finish notify the engine's callbacks so
 * listeners can read state, progress and result. Finish also logs a summary line and, when logToUi
 * is set, forwards it to the engine's summary log.
 */
package com.teltario.engine;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class ASCommit {
    public long startTime = 0L;
    public String id = "";
    public String log = "";
    public JSONObject request = null;
    public JSONObject response = null;
    public String message = "";
    public int code = 0;
    public int state = 0;
    public int result = 0;
    public long startedAt = 0L;
    public long endedAt = 0L;
    public int progress = 0;
    public int total = 0;
    public String tag = "";
    public boolean logToUi = false;
    public List steps;

    public ASCommit(){
        startTime = System.currentTimeMillis();
        // The id is the creation time in milliseconds as text, so two commits created in the same
        // millisecond share an id.
        id = String.valueOf(startTime);
    }

    public boolean finish(int state, int result){

        endedAt = System.currentTimeMillis();
        this.result = result;
        this.state = state;

        long elapsedMs = endedAt - startedAt;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

        String timeStr = dateFormat.format(startTime);
        // The wait between creation and start, shown as the +Nms part after the creation time in
        // the message.
        long startDelay = startedAt - startTime;
        String commitMessage = "Commit result " + this.result + ", "+ elapsedMs + "ms, " + log + "time=" + timeStr + "+" + startDelay + "ms";
        ASLog.d("AiHome", commitMessage);
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.notifyCallbacks();
        if (logToUi) {
            engine.feedbackAddSummaryLog("AiHome", commitMessage);
        }
        return true;
    }

    /**
     * Appends "key=value;" or, for a null or empty value, just "key;"; appendLog("ssid","home")
     * then appendLog("reboot",null) gives "ssid=home;reboot;".
     */
    public boolean appendLog(String key, String value){

        if(value != null && value.length() > 0){
            log = log + key + "=" + value + ";";
        }
        else{
            log = log + key + ";";
        }
        return true;
    }

    public boolean setProgress(int progress, int total){
        // Clamps progress to total, so setProgress(7, 5) records 5/5.
        if (progress > total) {
            progress = total;
        }

        state = 1;
        this.progress = progress;
        this.total = total;

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        String timeStr = dateFormat.format(startTime);
        ASLog.d("AiHome","Commit progress "+this.progress+"/"+this.total);
        AiHomeEngine.getInstance().notifyCallbacks();

        return true;
    }

    public boolean start(){
        state = 1;
        startedAt = System.currentTimeMillis();
        endedAt = startedAt;
        return true;
    }

}
