package com.quavevik.sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Holds the sentences of the title being played, read from its sync.txt:
 * {"sentences":[{"page":1,"startTime":0,"text":"...","translation":"...","isSeparator":false},...]}.
 * The last entry marks where the last sentence ends; the player never shows it as a row.
 */
public class SyncManager {
    private static SyncManager instance;

    /**
     * Never null; stays empty until init runs.
     */
    private ArrayList<Sentence> sentences = new ArrayList<Sentence>();

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Replaces the sentences with those of data; after a malformed entry the list holds only the
     * entries before it.
     */
    public void init(JSONObject data) throws JSONException {
        // The list is replaced before parsing, so a list already returned by getSentences keeps
        // the old sentences. If "sentences" is missing, the exception leaves this new list empty.
        sentences = new ArrayList<Sentence>();
        JSONArray items = data.getJSONArray("sentences");
        for (int index = 0; index < items.length(); index++) {
            JSONObject item = items.getJSONObject(index);
            Sentence sentence = new Sentence();
            // page and startTime are required: a missing or non-numeric value throws. Missing
            // text, translation or isSeparator give "", "" and false.
            sentence.page = item.getInt("page");
            sentence.startTime = item.getLong("startTime");
            sentence.text = item.optString("text");
            sentence.translation = item.optString("translation");
            sentence.isSeparator = item.optBoolean("isSeparator");
            sentences.add(sentence);
        }
    }

    public ArrayList<Sentence> getSentences() {
        return sentences;
    }
}
