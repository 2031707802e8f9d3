/*
 * Thin wrapper that passes a tag and message to Android's debug log.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.util.Log;

public class DebugLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
