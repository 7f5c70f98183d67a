/*
 * Formats a message, prefixes the feature name when there is one, appends the stack trace of a
 * trailing Throwable and writes the text to android.util.Log with the logger's tag.
 */
package com.valrorio.meridian.log;

import android.util.Log;

/**
 * Logs through android.util.Log under a tag and a feature. Messages are format strings; a trailing
 * Throwable argument is logged with its stack trace.
 */
public final class MeridianLogger {
    public enum Feature { MAPS, SEARCH, DIRECTIONS, LOCATION, TAGS, TRIGGERS }

    private final String tag;
    private final Feature feature;

    private MeridianLogger(String tag, Feature feature) {
        this.tag = tag;
        this.feature = feature;
    }

    /**
     * A logger made here has no feature, so its messages carry no prefix.
     */
    public static MeridianLogger forTag(String tag) {
        return new MeridianLogger(tag, null);
    }

    /**
     * Returns a new logger with the same tag; the one it is called on keeps its own feature.
     */
    public MeridianLogger andFeature(Feature feature) {
        return new MeridianLogger(tag, feature);
    }

    public void d(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public void i(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public void w(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    public void e(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    private void log(int priority, String message, Object... args) {
        // With no args the message is used as it stands, so a stray '%' can't break String.format;
        // with args, as in ("Map load failed", error), the extra argument is ignored by the format
        // and the text stays "Map load failed".
        String text = args.length == 0 ? message : String.format(message, args);
        if (feature != null) {
            // For example, MAPS turns the text into "[MAPS] Map load failed".
            text = "[" + feature + "] " + text;
        }
        // Only the last argument is checked for a Throwable.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            text += "\n" + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        Log.println(priority, tag, text);
    }
}
