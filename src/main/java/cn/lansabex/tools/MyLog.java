/*
 * Thin wrappers over Android's Log at error and info level that silently drop the call when the
 * tag or message is null.
 */
package cn.lansabex.tools;

import android.util.Log;

public class MyLog {
    public static void e(String logTag, String logMessage) {
        if (logTag == null || logMessage == null) {
            return;
        }
        Log.e(logTag, logMessage);
    }

    public static void i(String logTag, String logMessage) {
        if (logTag == null || logMessage == null) {
            return;
        }
        Log.i(logTag, logMessage);
    }

}
