/*
 * Builds a paged request for the details of an app's tags that share one MAC address, using the
 * tags/details endpoint. Its reply pages have the same "results" shape as TagsRequest's, so
 * parsing is delegated to TagsRequest.parseTags. MeridianRequest handles paging and completion.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.tags.TagBeacon;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The details (name, image, labels, external id) of the tags of an app that have a given MAC, without their locations. */
public class TagDetailsRequest extends MeridianRequest<List<TagBeacon>> {
    private final EditorKey appKey;
    private final String tagMac;

    private TagDetailsRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
        this.tagMac = builder.tagMac;
    }

    @Override
    protected String getPath() {
        // The MAC is percent-encoded with Uri.encode, so a colon-separated MAC such as "AA:BB" is
        // sent as "AA%3ABB".
        return "apps/" + appKey.getId() + "/tags/details?mac=" + Uri.encode(tagMac);
    }

    @Override
    protected List<TagBeacon> parse(JSONObject json) throws JSONException {
        return TagsRequest.parseTags(json, appKey);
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

        public TagDetailsRequest build() {
            // Both the app key and the MAC are required because getPath builds its URL from both;
            // the listeners remain optional.
            if (appKey == null || tagMac == null) {
                throw new IllegalStateException("An app key and a tag MAC are required.");
            }
            return new TagDetailsRequest(this);
        }
    }
}
