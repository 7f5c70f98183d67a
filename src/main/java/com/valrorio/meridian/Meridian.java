package com.valrorio.meridian;

import android.content.Context;
import android.net.Uri;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.internal.util.Sku;

import java.util.Map;

/**
 * The SDK's configuration. An app calls {@link #configure(Context)} once at start-up, then sets the
 * server base URIs and credentials it uses.
 */
public final class Meridian {
    private static final String SDK_VERSION = "1.0";
    private static Meridian shared;

    private final Context context;
    private Uri apiBaseUri;
    private Uri tagsBaseUri;
    private String editorToken;
    private Map<String, String> customHttpHeaders;
    private boolean showUnpublishedMaps;

    private Meridian(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts the SDK, and its analytics, once: later calls return the instance that the first one made.
     * Call it on the main thread.
     */
    public static synchronized Meridian configure(Context context) {
        if (shared == null) {
            shared = new Meridian(context);
            MeridianAnalytics.init(shared.context);
        }
        return shared;
    }

    /** The configured SDK, or null before {@link #configure(Context)}. */
    public static Meridian getShared() {
        return shared;
    }

    public Context getContext() {
        return context;
    }

    public Uri getAPIBaseUri() {
        return apiBaseUri;
    }

    public Meridian setAPIBaseUri(Uri apiBaseUri) {
        this.apiBaseUri = apiBaseUri;
        return this;
    }

    public Uri getTagsBaseUri() {
        return tagsBaseUri;
    }

    public Meridian setTagsBaseUri(Uri tagsBaseUri) {
        this.tagsBaseUri = tagsBaseUri;
        return this;
    }

    public String getEditorToken() {
        return editorToken;
    }

    public Meridian setEditorToken(String editorToken) {
        this.editorToken = editorToken;
        return this;
    }

    public Map<String, String> getCustomHttpHeaders() {
        return customHttpHeaders;
    }

    public Meridian setCustomHttpHeaders(Map<String, String> customHttpHeaders) {
        this.customHttpHeaders = customHttpHeaders;
        return this;
    }

    public boolean showUnpublishedMaps() {
        return showUnpublishedMaps;
    }

    public Meridian setShowUnpublishedMaps(boolean showUnpublishedMaps) {
        this.showUnpublishedMaps = showUnpublishedMaps;
        return this;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public boolean showBlueDot() {
        return Sku.getShared().showBlueDot();
    }

    public boolean showTags() {
        return Sku.getShared().showTags();
    }

    public boolean showMaps() {
        return Sku.getShared().showMaps();
    }
}
