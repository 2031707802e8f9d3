/*
 * Keeps one JSON object under the key "json" in the private "RemoteConfig" preferences. fetch
 * replaces it from the URL on a new thread, and getInt reads one int from it with a fallback.
 * Reads never wait for a fetch, so fetched values show only in calls made after the write.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Settings fetched as a JSON object from a URL and kept in SharedPreferences, so a start reads
 * what an earlier fetch brought.
 */
public class RemoteConfig {
    private final SharedPreferences prefs;
    private final String url;

    public RemoteConfig(Context context, String url) {
        this.prefs = context.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE);
        this.url = url;
    }

    /**
     * Reads the JSON at the URL on a background thread. A failure keeps what was kept before.
     */
    public void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // The "\\A" delimiter makes next() return the whole stream, and an empty body
                    // throws NoSuchElementException. Parsing through JSONObject means only a body
                    // that parses as an object is stored.
                    String json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).toString();
                    // apply updates the in-memory preferences at once and writes to disk later.
                    prefs.edit().putString("json", json).apply();
                } catch (IOException | JSONException | NoSuchElementException e) {
                    DebugLog.d("RemoteConfig", "fetch " + url + " failed: " + e);
                }
            }
        }).start();
    }

    public int getInt(String key, int defaultValue) {
        try {
            // With nothing stored the text is "{}", so every key falls back to defaultValue, as
            // does any absent key.
            return new JSONObject(prefs.getString("json", "{}")).optInt(key, defaultValue);
        } catch (JSONException e) {
            // Stored text that does not parse also gives the fallback.
            return defaultValue;
        }
    }
}
