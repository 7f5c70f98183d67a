package com.valrorio.meridian.internal.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Patterns;

import com.valrorio.meridian.R;
import com.valrorio.meridian.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Small helpers of the map sheets: dialogs, text checks, ages and descriptions. */
public final class Misc {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private Misc() {
    }

    /** The button of a {@link #message} dialog. */
    public interface Callback {
        void onPositiveButton(DialogInterface dialog, int which);
    }

    /** A dialog with a title, a message and one button; the caller shows it. */
    public static AlertDialog message(Context context, String title, String message, String buttonText,
                                      final Callback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPositiveButton(dialog, which);
                        }
                    }
                })
                .create();
    }

    /**
     * A description is either the HTML itself or the URL of a file under the app's assets
     * ("file:///android_asset/NAME"), whose text is returned. A file that can't be read leaves the
     * text as it is.
     */
    public static String getFromFile(Context context, String descriptionOrFile) {
        if (descriptionOrFile == null || !descriptionOrFile.startsWith(ASSET_PREFIX)) {
            return descriptionOrFile;
        }
        try (InputStream in = context.getAssets().open(descriptionOrFile.substring(ASSET_PREFIX.length()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return descriptionOrFile;
        }
    }

    public static boolean isEmailValid(String email) {
        return !Strings.isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isURLValid(String url) {
        return !Strings.isNullOrEmpty(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /** "Just now" under a second, then whole seconds, minutes, hours or days ago. */
    public static String getFormattedAgeString(Resources resources, long ageMillis) {
        long seconds = ageMillis / 1000;
        if (seconds < 1) {
            return resources.getString(R.string.mr_age_now);
        }
        if (seconds < 60) {
            return resources.getQuantityString(R.plurals.mr_age_seconds_ago, (int) seconds, (int) seconds);
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return resources.getQuantityString(R.plurals.mr_age_minutes_ago, (int) minutes, (int) minutes);
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return resources.getQuantityString(R.plurals.mr_age_hours_ago, (int) hours, (int) hours);
        }
        long days = hours / 24;
        return resources.getQuantityString(R.plurals.mr_age_days_ago, (int) days, (int) days);
    }

    /** The same URL with https in place of http; other URLs and null are returned unchanged. */
    public static String getHttpsUrl(String url) {
        if (url != null && url.toLowerCase(Locale.US).startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        return url;
    }
}
