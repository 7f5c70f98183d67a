/*
 * Wraps a list of SearchResult hits; the getter returns the very list passed in, not a copy.
 */
package com.valrorio.meridian.search;

import java.util.List;

/** One page of search hits. */
public class SearchResponse {
    private final List<SearchResult> results;

    public SearchResponse(List<SearchResult> results) {
        this.results = results;
    }

    public List<SearchResult> getResults() {
        return results;
    }
}
