/*
 * Holds device helpers. dpToPix is reached through the single instance from get(), and the other
 * helpers are static. The device id lives in the private preferences file under PREFS and
 * DEVICE_ID_KEY; changing either name makes every installation get a new id.
 */
package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import java.util.UUID;

/** Device facts and small text helpers. */
public final class Dev {
    private static final Dev instance = new Dev();
    private static final String PREFS = "Meridian.PreferencesFile";
    private static final String DEVICE_ID_KEY = "Meridian.DeviceId";

    private Dev() {
    }

    public static Dev get() {
        return instance;
    }

    public float dpToPix(float dp) {
        // Uses the system display metrics, not an app context; at density 2, 16 dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** "AABBCC", ":", 2 gives "AA:BB:CC". */
    public static String insertPeriodically(String text, String insert, int period) {
        // period must be positive: 0 throws ArithmeticException here.
        StringBuilder out = new StringBuilder(text.length() + insert.length() * (text.length() / period));
        for (int i = 0; i < text.length(); i += period) {
            // No separator goes before the first chunk, and the last chunk may be short: "AABBC",
            // ":", 2 gives "AA:BB:C".
            if (i > 0) {
                out.append(insert);
            }
            out.append(text, i, Math.min(text.length(), i + period));
        }
        return out.toString();
    }

    /** A random id made once per installation and kept in the SDK's preferences. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY, id).apply();
        }
        return id;
    }

    public static boolean isDarkThemeOn(Context context) {
        // The mask keeps only the night-mode bits of uiMode, so other UI mode flags don't affect
        // the result.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean canMakeCall(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** True when the app runs under a test harness (Robolectric or instrumentation). */
    public static boolean isTesting(Context context) {
        return "robolectric".equals(android.os.Build.FINGERPRINT) || android.app.ActivityManager.isRunningInTestHarness();
    }
}
