/*
 * Builds a paged request for an app's tags with a given MAC address, and holds the page parser it
 * shares with TagDetailsRequest. Each reply page's "results" array becomes TagBeacon objects bound
 * to the app key. MeridianRequest follows the "next" links and ends with onComplete.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The tags of an app that have a given MAC, with their current locations, a page at a time. */
public class TagsRequest extends MeridianRequest<List<TagBeacon>> {
    private final EditorKey appKey;
    private final String tagMac;

    private TagsRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
        this.tagMac = builder.tagMac;
    }

    @Override
    protected String getPath() {
        // This path has the same shape as the details request but without "/details": app "A" and
        // MAC "AA:BB" give "apps/A/tags?mac=AA%3ABB".
        return "apps/" + appKey.getId() + "/tags?mac=" + Uri.encode(tagMac);
    }

    @Override
    protected List<TagBeacon> parse(JSONObject json) throws JSONException {
        return parseTags(json, appKey);
    }

    /** The tags of a page ("results") of an app's tags. */
    static List<TagBeacon> parseTags(JSONObject json, EditorKey appKey) throws JSONException {
        // Package-private so both tag requests can share it. A missing "results" key throws
        // JSONException, which the base class routes to the error listener; an empty array gives
        // an empty list.
        JSONArray results = json.getJSONArray("results");
        List<TagBeacon> tags = new ArrayList<>(results.length());
        for (int i = 0; i < results.length(); i++) {
            tags.add(TagBeacon.fromJSON(results.getJSONObject(i), appKey));
        }
        return tags;
    }

    public static class Builder {
        private EditorKey appKey;
        private String tagMac;
        private PageListener<List<TagBeacon>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setTagMac(String tagMac) {
            this.tagMac = tagMac;
            return this;
        }

        public Builder setListener(PageListener<List<TagBeacon>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public TagsRequest build() {
            // Neither the app key nor the MAC has a default, so both must be set before build.
            if (appKey == null || tagMac == null) {
                throw new IllegalStateException("An app key and a tag MAC are required.");
            }
            return new TagsRequest(this);
        }
    }
}
