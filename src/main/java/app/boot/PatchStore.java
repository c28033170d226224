/*
 * Reads the token, expiry and host from one private preferences file and never writes them, so
 * other code and tests must seed that file under these keys. Each call fetches the preferences
 * again, and missing values come back as null or, for expiry, zero.
 */
package app.boot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account token, its expiry (epoch millis) and its host, read from the app's preferences.
 */
public class PatchStore {
    /**
     * Tests write through these names directly, so renaming a key changes what is read back.
     */
    static final String PREFS = "patch_store";
    static final String KEY_TOKEN = "token";
    static final String KEY_EXPIRY = "expiry";
    static final String KEY_HOST = "host";

    public static String getToken(Context ctx) {
        return prefs(ctx).getString(KEY_TOKEN, null);
    }

    /**
     * True when no expiry is stored or it is not after now.
     */
    public static boolean isExpired(Context ctx) {
        return prefs(ctx).getLong(KEY_EXPIRY, 0L) <= System.currentTimeMillis();
    }

    public static String getHost(Context ctx) {
        return prefs(ctx).getString(KEY_HOST, null);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
