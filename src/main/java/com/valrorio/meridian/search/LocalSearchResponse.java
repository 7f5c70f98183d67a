package com.valrorio.meridian.search;

import java.util.List;

/** Every hit of a local search, nearest first. */
public class LocalSearchResponse {
    private final List<LocalSearchResult> results;

    public LocalSearchResponse(List<LocalSearchResult> results) {
        this.results = results;
    }

    public List<LocalSearchResult> getResults() {
        return results;
    }
}
