/*
 * Builds a paged request for an app's beacons, which a query flag can narrow to proximity beacons
 * on the server. Each reply page's "results" array is turned into ProximityBeacon objects bound to
 * the app key, and MeridianRequest fetches further pages and signals completion.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.triggers.ProximityBeacon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The beacons of an app, a page at a time; with {@code setFilterProximity(true)}, only its proximity (trigger) beacons. */
public class BeaconsRequest extends MeridianRequest<List<ProximityBeacon>> {
    private final EditorKey appKey;
    /**
     * Fixed at build time, so one request always asks for the same set of beacons.
     */
    private final boolean filterProximity;

    private BeaconsRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
        this.filterProximity = builder.filterProximity;
    }

    @Override
    protected String getPath() {
        // The filter is a query string added to the path: app id "A" with the flag set gives
        // "apps/A/beacons?proximity=true". The id is inserted as it is, without encoding.
        return "apps/" + appKey.getId() + "/beacons" + (filterProximity ? "?proximity=true" : "");
    }

    @Override
    protected List<ProximityBeacon> parse(JSONObject json) throws JSONException {
        JSONArray results = json.getJSONArray("results");
        List<ProximityBeacon> beacons = new ArrayList<>(results.length());
        for (int i = 0; i < results.length(); i++) {
            beacons.add(ProximityBeacon.fromJSON(results.getJSONObject(i), appKey));
        }
        return beacons;
    }

    public static class Builder {
        private EditorKey appKey;
        private boolean filterProximity;
        private PageListener<List<ProximityBeacon>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Defaults to false, which lists every beacon of the app.
         */
        public Builder setFilterProximity(boolean filterProximity) {
            this.filterProximity = filterProximity;
            return this;
        }

        public Builder setListener(PageListener<List<ProximityBeacon>> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Only the app key is required; the filter and both listeners are optional.
         */
        public BeaconsRequest build() {
            if (appKey == null) {
                throw new IllegalStateException("An app key is required.");
            }
            return new BeaconsRequest(this);
        }
    }
}
