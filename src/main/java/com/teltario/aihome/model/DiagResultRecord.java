/*
 * Stores speed-test history in a private SharedPreferences file as two JSON strings: an array of
 * task records and an object that maps each group id to its summary. Every public method re-reads
 * and re-parses the stored strings, changes that fresh copy, and writes both strings back through
 * save(). All of this runs under the instance lock, so concurrent read-modify-write calls don't
 * drop each other's changes. Until init() sets prefs, reads come back empty and writes are
 * dropped.
 */
package com.teltario.aihome.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The speed tests' history, kept on the phone: each test task as a JSON record (with its
 * "groupId") and one summary per test group ("groupId", "capMac", "timestamp", "note"...).
 * init() opens the store before the first use.
 */
public class DiagResultRecord {
    private static final String PREFS = "diag_result_record";
    private static final String TASKS = "tasks";
    private static final String GROUPS = "groups";
    private static DiagResultRecord instance;

    private SharedPreferences prefs;

    public static synchronized DiagResultRecord getInstance() {
        if (instance == null) {
            instance = new DiagResultRecord();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONArray tasks() {
        try {
            // A missing key or a null prefs parses as an empty array, and malformed text falls
            // into the catch, so a corrupt store reads as empty and the next save replaces it.
            return new JSONArray(prefs != null ? prefs.getString(TASKS, "[]") : "[]");
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private JSONObject groups() {
        try {
            return new JSONObject(prefs != null ? prefs.getString(GROUPS, "{}") : "{}");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void save(JSONArray tasks, JSONObject groups) {
        if (prefs != null) {
            // Both keys go in one editor, so tasks and groups are replaced together; apply()
            // updates the in-memory values at once and writes to disk in the background.
            prefs.edit().putString(TASKS, tasks.toString()).putString(GROUPS, groups.toString()).apply();
        }
    }

    public synchronized List<String> getAllDiagTaskJsonStrings() {
        List<String> list = new ArrayList<>();
        JSONArray tasks = tasks();
        for (int i = 0; i < tasks.length(); i++) {
            list.add(tasks.optString(i));
        }
        return list;
    }

    public synchronized void appendDiagTaskJsonString(String json) {
        JSONArray tasks = tasks();
        // The record is added as a string element, not a nested object, which is why readers use
        // optString and deleteGroup re-parses each one.
        tasks.put(json);
        save(tasks, groups());
    }

    public synchronized void saveGroupSummary(JSONObject summary, String groupId) {
        JSONObject groups = groups();
        try {
            // An existing summary under groupId is replaced, and Android's JSONObject.put removes
            // the entry when summary is null; a null groupId throws here, so nothing is saved.
            groups.put(groupId, summary);
        } catch (JSONException e) {
            return;
        }
        save(tasks(), groups);
    }

    public synchronized List<JSONObject> getAllGroupSummaries() {
        return getAllGroupSummariesWithCapMac(null);
    }

    /** The summaries of the tests run under that router (all when capMac is null). */
    public synchronized List<JSONObject> getAllGroupSummariesWithCapMac(String capMac) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject groups = groups();
        for (Iterator<String> keys = groups.keys(); keys.hasNext(); ) {
            JSONObject summary = groups.optJSONObject(keys.next());
            // The router comparison ignores case, and entries that aren't JSON objects are
            // skipped.
            if (summary != null && (capMac == null || capMac.equalsIgnoreCase(summary.optString("capMac")))) {
                list.add(summary);
            }
        }
        return list;
    }

    public synchronized void updateNote(String groupId, String note) {
        JSONObject groups = groups();
        JSONObject summary = groups.optJSONObject(groupId);
        // For an unknown group id, nothing is written.
        if (summary == null) {
            return;
        }
        try {
            summary.put("note", note);
            groups.put(groupId, summary);
        } catch (JSONException e) {
            return;
        }
        save(tasks(), groups);
    }

    /** Drops a group's summary and its task records. */
    public synchronized void deleteGroup(String groupId) {
        JSONObject groups = groups();
        groups.remove(groupId);
        JSONArray kept = new JSONArray();
        JSONArray tasks = tasks();
        for (int i = 0; i < tasks.length(); i++) {
            String record = tasks.optString(i);
            try {
                // Records that aren't valid JSON can't be matched to a group, so they are kept.
                if (groupId.equals(new JSONObject(record).optString("groupId"))) {
                    continue;
                }
            } catch (JSONException ignored) {
            }
            kept.put(record);
        }
        save(kept, groups);
    }
}
