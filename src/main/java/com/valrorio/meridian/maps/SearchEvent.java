package com.valrorio.meridian.maps;

import com.valrorio.meridian.maps.mapSheet.BaseEvent;

/** Asks the search sheet to search; with showNoResultsOnMap it also tells when nothing is on the current map. */
public class SearchEvent extends BaseEvent {
    private final String query;
    private final boolean showNoResultsOnMap;

    private SearchEvent(String query, boolean showNoResultsOnMap) {
        this.query = query;
        this.showNoResultsOnMap = showNoResultsOnMap;
    }

    public static SearchEvent forQuery(String query) {
        return new SearchEvent(query, false);
    }

    public static SearchEvent forQuery(String query, boolean showNoResultsOnMap) {
        return new SearchEvent(query, showNoResultsOnMap);
    }

    public String getQuery() {
        return query;
    }

    public boolean showNoResultsOnMap() {
        return showNoResultsOnMap;
    }
}
