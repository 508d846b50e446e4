package p.haeg.w;

import android.util.Log;

/**
 * Records the SDK's caught errors in the Android log.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void logError(Throwable throwable) {
        // String.valueOf gives "null" for a throwable without a message.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void log(Throwable throwable) {
        logError(throwable);
    }
}
