package app.support;

import android.util.Log;

/**
 * Logging wrappers that only write to Logcat when the app is debuggable.
 */
public final class DebugLog {

    /**
     * errorログを出力します。.
     *
     * @param tag tag
     * @param msg message
     * @return int
     */
    public static int logError(final String tag, final String msg) {
        if (isLoggingEnabled() == false) {
            // Returns 0 when suppressed. Otherwise returns Log's own result.
            return 0;
        }
        return Log.e(tag, msg);
    }

    /**
     * ログの出力可否を返します。.
     *
     * @return 出力する場合はtrue
     */
    private static boolean isLoggingEnabled() {
        return AppConfig.isDebuggable();
    }

    /**
     * warningログを出力します。.
     *
     * @param tag tag
     * @param msg message
     * @return int
     */
    public static int logWarning(final String tag, final String msg) {
        if (isLoggingEnabled() == false) {
            return 0;
        }
        return Log.w(tag, msg);
    }
}
