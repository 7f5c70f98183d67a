/*
 * Builds a paged request for an app's placemarks, which a query flag can restrict to facilities.
 * Each page's "results" array is parsed into Placemark objects bound to the app key.
 * MeridianRequest follows the "next" links and calls onComplete on the PageListener after the last
 * page.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The placemarks of an app, a page at a time; with {@code setFilterFacilities()}, only its facilities. */
public class PlacemarksRequest extends MeridianRequest<List<Placemark>> {
    private final EditorKey appKey;
    private final boolean filterFacilities;

    private PlacemarksRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
        this.filterFacilities = builder.filterFacilities;
    }

    @Override
    protected String getPath() {
        // App id "A" with the facility filter gives "apps/A/placemarks?facilities=true", and
        // without it "apps/A/placemarks".
        return "apps/" + appKey.getId() + "/placemarks" + (filterFacilities ? "?facilities=true" : "");
    }

    @Override
    protected List<Placemark> parse(JSONObject json) throws JSONException {
        // A missing "results" array fails the page with a JSONException, which reaches the error
        // listener rather than the listener.
        JSONArray results = json.getJSONArray("results");
        List<Placemark> placemarks = new ArrayList<>(results.length());
        for (int i = 0; i < results.length(); i++) {
            placemarks.add(Placemark.fromJSON(results.getJSONObject(i), appKey));
        }
        return placemarks;
    }

    public static class Builder {
        private EditorKey appKey;
        private boolean filterFacilities;
        private PageListener<List<Placemark>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Takes no argument, so once called, the filter stays on for every request this builder
         * builds.
         */
        public Builder setFilterFacilities() {
            this.filterFacilities = true;
            return this;
        }

        public Builder setListener(PageListener<List<Placemark>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public PlacemarksRequest build() {
            if (appKey == null) {
                throw new IllegalStateException("An app key is required.");
            }
            return new PlacemarksRequest(this);
        }
    }
}
