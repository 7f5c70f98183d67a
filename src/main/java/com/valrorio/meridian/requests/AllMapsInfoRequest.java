/*
 * Builds a paged request for every map of one app. Each reply page's "results" array becomes a
 * list of MapInfo tied to the app key. MeridianRequest sends the request, follows each "next" link
 * and calls the PageListener's onComplete after the last page.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Every map of an app, a page at a time. */
public class AllMapsInfoRequest extends MeridianRequest<List<MapInfo>> {
    private final EditorKey appKey;

    private AllMapsInfoRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
    }

    @Override
    protected String getPath() {
        return "apps/" + appKey.getId() + "/maps";
    }

    @Override
    protected List<MapInfo> parse(JSONObject json) throws JSONException {
        // A reply without a "results" array throws here, and the base class hands the
        // JSONException to the error listener instead of the listener; an empty array yields an
        // empty list.
        JSONArray results = json.getJSONArray("results");
        List<MapInfo> maps = new ArrayList<>(results.length());
        for (int i = 0; i < results.length(); i++) {
            maps.add(MapInfo.fromJSON(results.getJSONObject(i), appKey));
        }
        return maps;
    }

    public static class Builder {
        private EditorKey appKey;
        private PageListener<List<MapInfo>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setListener(PageListener<List<MapInfo>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Only the app key is checked; both listeners may stay null, and the base class then drops
         * replies or errors.
         */
        public AllMapsInfoRequest build() {
            if (appKey == null) {
                throw new IllegalStateException("An app key is required.");
            }
            return new AllMapsInfoRequest(this);
        }
    }
}
