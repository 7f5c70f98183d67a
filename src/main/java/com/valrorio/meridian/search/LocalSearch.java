/*
 * Wraps a private MeridianRequest subclass that runs a local search and delivers all hits in one
 * callback. The constructor builds the request path once from the builder's app, query, limit and
 * optional location. It also installs a PageListener that appends each parsed page to a shared
 * list. When the base class finds no further "next" page, it calls onComplete, which passes the
 * collected list to the caller's listener as one LocalSearchResponse; errors go straight to
 * onSearchError.
 */
package com.valrorio.meridian.search;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches an app's placemarks near a location: those on the location's map come first, nearest first
 * (with their distance), then the others by match. The listener gets every hit at once. Calls arrive
 * on the main thread.
 */
public class LocalSearch {
    public interface LocalSearchListener {
        void onSearchComplete(LocalSearchResponse response);

        void onSearchError(Throwable error);
    }

    private final Request request;

    private LocalSearch(Builder builder) {
        // Shared between the anonymous listener's callbacks; pages are added in arrival order, so
        // the final list keeps the server's page order.
        final List<LocalSearchResult> results = new ArrayList<>();
        final LocalSearchListener listener = builder.listener;
        request = new Request(builder, new MeridianRequest.PageListener<List<LocalSearchResult>>() {
            @Override
            public void onResponse(List<LocalSearchResult> page) {
                results.addAll(page);
            }

            @Override
            public void onComplete() {
                // Fires once, after the last page, and the response wraps this same list object
                // rather than a copy.
                listener.onSearchComplete(new LocalSearchResponse(results));
            }
        }, listener::onSearchError);
    }

    public void start() {
        request.sendRequest();
    }

    public void cancel() {
        request.cancel();
    }

    private static class Request extends MeridianRequest<List<LocalSearchResult>> {
        private final EditorKey appKey;
        private final String path;

        Request(Builder builder, PageListener<List<LocalSearchResult>> listener, ErrorListener errorListener) {
            super(listener, errorListener);
            appKey = builder.appKey;
            MeridianLocation location = builder.location;
            // Location parameters are added only when the location, its map key and its point are
            // all present. Map "M1" at (10.5, 3) adds "&map=M1&x=10.5&y=3.0", while a location
            // without a point adds nothing.
            path = "apps/" + appKey.getId() + "/localsearch?q=" + Uri.encode(builder.query)
                    + (builder.limit > 0 ? "&limit=" + builder.limit : "")
                    + (location == null || location.getMapKey() == null || location.getPoint() == null ? ""
                    : "&map=" + Uri.encode(location.getMapKey().getId()) + "&x=" + location.getPoint().x
                    + "&y=" + location.getPoint().y);
        }

        @Override
        protected String getPath() {
            return path;
        }

        @Override
        protected List<LocalSearchResult> parse(JSONObject json) throws JSONException {
            JSONArray results = json.getJSONArray("results");
            List<LocalSearchResult> page = new ArrayList<>(results.length());
            for (int i = 0; i < results.length(); i++) {
                // Each hit must hold a "placemark" object, or LocalSearchResult's constructor
                // throws and the whole page goes to onSearchError.
                page.add(new LocalSearchResult(results.getJSONObject(i), appKey));
            }
            return page;
        }
    }

    public static class Builder {
        private EditorKey appKey;
        private String query = "";
        private int limit;
        private MeridianLocation location;
        private LocalSearchListener listener;

        public Builder setApp(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /** At most this many hits; 0 (the default) for no limit. */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setLocation(MeridianLocation location) {
            this.location = location;
            return this;
        }

        public Builder setListener(LocalSearchListener listener) {
            this.listener = listener;
            return this;
        }

        public LocalSearch build() {
            // Unlike in Search, the listener is checked here; the constructor's callbacks call it
            // with no null check.
            if (appKey == null || query == null || listener == null) {
                throw new IllegalStateException("An app key, a query and a listener are required.");
            }
            return new LocalSearch(this);
        }
    }
}
