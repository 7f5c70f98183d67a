package com.valrorio.meridian.search;

import android.app.Activity;
import android.content.Intent;

/**
 * A search screen that returns the chosen result to the activity or fragment that started it
 * (MapSheetFragment reads the start of its directions from it, request code 56).
 */
public class SearchActivity extends Activity {
    /** The result extra of the Intent this activity returns. */
    static final String SEARCH_RESULT_KEY = "meridian.SearchActivity.SearchResult";

    /**
     * The result chosen in this activity, as carried by its result Intent.
     */
    public static DirectionsStartSearchResult getSearchResult(Intent data) {
        return (DirectionsStartSearchResult) data.getSerializableExtra(SEARCH_RESULT_KEY);
    }
}
