package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A search of an app's placemarks, tags, tag labels and maps, best match first, a page at a time. The
 * query is free words (matched in names) and field terms, {@code field:value} or {@code field=value}
 * (kind, type, is_facility, is_searchable, is_map_published, is_control_tag, map, id, name, mac), joined
 * by AND (or a space), OR and NOT, with parentheses. The limit caps the results over all pages.
 */
public class SearchRequest extends MeridianRequest<SearchResponse> {
    private final EditorKey appKey;
    private final String query;
    private final int limit;

    private SearchRequest(Builder builder) {
        super(builder.listener, builder.errorListener);
        this.appKey = builder.appKey;
        this.query = builder.query;
        this.limit = builder.limit;
    }

    @Override
    protected String getPath() {
        return "apps/" + appKey.getId() + "/search?q=" + Uri.encode(query) + (limit > 0 ? "&limit=" + limit : "");
    }

    @Override
    protected SearchResponse parse(JSONObject json) throws JSONException {
        JSONArray results = json.getJSONArray("results");
        List<SearchResult> page = new ArrayList<>(results.length());
        for (int i = 0; i < results.length(); i++) {
            page.add(SearchResult.fromJSON(results.getJSONObject(i), appKey));
        }
        return new SearchResponse(page);
    }

    public static class Builder {
        private EditorKey appKey;
        private String query = "";
        private int limit;
        private PageListener<SearchResponse> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /** At most this many results in all; 0 (the default) for no limit. */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setListener(PageListener<SearchResponse> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public SearchRequest build() {
            if (appKey == null || query == null) {
                throw new IllegalStateException("An app key and a query are required.");
            }
            return new SearchRequest(this);
        }
    }
}
