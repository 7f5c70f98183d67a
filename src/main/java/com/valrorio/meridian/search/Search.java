/*
 * Adapts SearchRequest to a single SearchListener. The builder's values are passed on to a
 * SearchRequest, whose page, completion and error callbacks are forwarded to onSearchResult,
 * onSearchComplete and onSearchError. start and cancel delegate to that request.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;

/**
 * Searches an app (see {@link SearchRequest} for the query), handing the listener each page of hits,
 * then {@code onSearchComplete()}, or an error. Calls arrive on the main thread.
 */
public class Search {
    public interface SearchListener {
        void onSearchResult(SearchResponse response);

        void onSearchComplete();

        void onSearchError(Throwable error);
    }

    private final SearchRequest request;

    private Search(Builder builder) {
        final SearchListener listener = builder.listener;
        // The inner build runs here, so a missing app key or query makes Search.Builder.build
        // throw IllegalStateException from SearchRequest.Builder rather than from its own check.
        request = new SearchRequest.Builder()
                .setAppKey(builder.appKey)
                .setQuery(builder.query)
                .setLimit(builder.limit)
                .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        listener.onSearchResult(response);
                    }

                    @Override
                    public void onComplete() {
                        listener.onSearchComplete();
                    }
                })
                .setErrorListener(listener::onSearchError)
                .build();
    }

    public void start() {
        request.sendRequest();
    }

    public void cancel() {
        request.cancel();
    }

    public static class Builder {
        private EditorKey appKey;
        /**
         * Defaults to null, unlike SearchRequest's empty-string default, so setQuery must be
         * called before build.
         */
        private String query;
        private int limit;
        private SearchListener listener;

        public Builder setApp(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /**
         * Passed through unchanged; 0 means no limit, as in SearchRequest.
         */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setListener(SearchListener listener) {
            this.listener = listener;
            return this;
        }

        public Search build() {
            // Only the listener is checked here, because the forwarding callbacks call it with no
            // null check.
            if (listener == null) {
                throw new IllegalStateException("A listener is required.");
            }
            return new Search(this);
        }
    }
}
