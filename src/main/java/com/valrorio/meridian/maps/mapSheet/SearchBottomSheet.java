/*
 * A bottom-sheet fragment with a search field, a grid of facility shortcuts, a list of recent
 * picks and a list of search results, which replaces the grid and recents whenever it is
 * non-empty. Typed text is debounced by 700 ms and posted as a SearchEvent. onSearchEvent gathers
 * links from placemark types on the current floor and then from either a local search chained to a
 * tag search or a single app-wide search. All outcomes come back as a SearchResultsEvent, which
 * onRefreshUIEvent shows through LinksAdapter. The handlers share searchResults, recentLinks,
 * sortedFacilities, headerCount, mapKey and lastLocation. The fragment listens on EventBus only
 * between onStart and onStop, and recent picks are kept in SharedPreferences as one JSON object
 * keyed by app id.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.SearchEvent;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.LocalSearch;
import com.valrorio.meridian.search.LocalSearchResponse;
import com.valrorio.meridian.search.LocalSearchResult;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.util.Icons;
import com.valrorio.meridian.util.Strings;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the location listener so that lastLocation can feed distance-sorted local searches
 * and amenity shortcuts when no map key is set.
 */
public class SearchBottomSheet extends Fragment implements MeridianLocationManager.LocationUpdateListener {

    static final MeridianLogger logger = MeridianLogger.forTag("SearchBottomSheet").andFeature(MeridianLogger.Feature.SEARCH);

    /**
     * Preference key for a single JSON object that maps each app id to a JSON-array string of up
     * to five serialized links.
     */
    private static final String RECENT_SEARCH_KEY = "Meridian.SearchBottomSheet.RecentSearch";
    /**
     * Facility cells per grid row; FacilityViewHolder binds exactly four fixed cell ids, so this
     * must stay in step with the item layout.
     */
    private static final int NUM_COLS = 4;
    /**
     * Category marker set on the one merged restroom grid entry and on placemark-type links whose
     * placemark type starts with "restroom"; the grid click checks it to search every restroom
     * type at once.
     */
    public static final String GROUPED_RESTROOM = "grouped.restroom";

    /**
     * Started only from the local-search callback to add tag results; the next search or
     * cancelRequests cancels it.
     */
    SearchRequest assetSearch;

    /**
     * Links of the latest search. When non-empty, every adapter row is one of these; when null or
     * empty, the adapter shows the facility grid and the recents.
     */
    private List searchResults;

    private RecyclerView resultsList;
    private TextView noResultsText;
    private LinksAdapter adapter;


    private SearchRequest mainSearch;
    private LocalSearch localSearch;
    private int requestCounter = 0;

    /**
     * Number of facility grid rows at the top of the list (0, 1 or 2), set in onCreate. The
     * "Recent" header sits at position headerCount.
     */
    private int headerCount;
    /**
     * True when newInstance received a non-empty type list; only facilities of those types, plus
     * tags and restrooms if listed, then enter the grid.
     */
    private boolean hasPriorityFilter;

    private SearchView searchView;

    /**
     * Current map, rebuilt from arguments in onCreate and replaced on each MapChangedEvent; it may
     * be null, in which case a fresh lastLocation's map is used.
     */
    EditorKey mapKey;
    // The app of the sheet, also while mapKey is null: recents and searches belong to it.
    EditorKey appKey;

    private TextView noResultsOnFloorText;

    private ProgressBar progressBar;

    /**
     * The trimmed query of the latest SearchEvent; result events and the placemark-type click
     * reuse it.
     */
    String query;
    /**
     * Reloaded from preferences on every onResume, so picks saved while the fragment was paused
     * show up when it resumes.
     */
    private ArrayList recentLinks;

    /**
     * Set just before a programmatic setQuery so the text listener drops that one change instead
     * of starting a debounced search that would replace the results.
     */
    private boolean ignoreNextQueryChange;
    /**
     * Grid facilities keyed "type,name" with the type lower-cased, ordered by
     * FacilityPriorityComparator. Its values feed both the grid cells and colorForType.
     */
    private TreeMap sortedFacilities;
    private TextView cancelButton;
    /**
     * Created only when mapKey is known at onCreateView, so every use is null-checked.
     */
    private MeridianLocationManager locationManager;
    /**
     * Last non-null location; each use also requires it to be under 60000 ms old and to carry a
     * map key.
     */
    private MeridianLocation lastLocation;
    /**
     * Map id to MapInfo, taken from arguments; it supplies floor and group names for result
     * labels.
     */
    Map mapInfos;

    /**
     * Puts link at the front of the key's recents. Only the last entry whose id matches ignoring
     * case is removed. The list is then trimmed to five and the whole stored object is written
     * back. Example: recents A,B,C,D,E plus new F become F,A,B,C,D; saving C instead gives
     * C,A,B,D,E.
     */
    private void saveRecentLink(Link link, EditorKey key) {
        // Drop an existing entry for the same link
        ArrayList<Link> recentForMap = this.loadRecentLinks(key);
        Link replace = null;
        for (Link recent : recentForMap) {
            if (recent.getId().equalsIgnoreCase(link.getId())) {
                replace = recent;
            }
        }
        if (replace != null) recentForMap.remove(replace);
        // Inserting at index 0 keeps the newest pick first, which is also the order
        // loadRecentLinks restores.
        recentForMap.add(0, link);

        // Only put 5 items in the recent list
        while (recentForMap.size() > 5) {
            // Removing index 5 repeatedly drops the oldest entries beyond the first five.
            recentForMap.remove(5);
        }
        // Put this JSON array into the shared preferences
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < recentForMap.size(); i++) {
            try {
                // A link that fails to serialize is logged and left out, so the stored array can
                // be shorter than the list.
                jsonArray.put(recentForMap.get(i).JSONSerialize());
            } catch (Exception e) {
                logger.w("Error serializing link", e);
            }
        }
        // Re-reads all apps' entries so that writing this key keeps the other apps' recents
        // intact.
        Map recentsMap = loadRecentSearches(getContext());
        recentsMap.put(key.getId(), jsonArray.toString());
        SharedPreferences prefs = getContext().getSharedPreferences(
                "Meridian.PreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(RECENT_SEARCH_KEY, new JSONObject(recentsMap).toString());
        // apply() commits to memory at once and writes to disk in the background.
        prefsEditor.apply();
    }


    /**
     * Parses the stored object into app id to links-string pairs. Any parse failure stops the loop
     * and returns what was read so far; a stored object with no keys gives an empty map.
     */
    private static Map loadRecentSearches(Context context) {
        Map ret = new ConcurrentHashMap();
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "Meridian.PreferencesFile", Context.MODE_PRIVATE);
            String recentLinks = prefs.getString(RECENT_SEARCH_KEY, "");
            JSONObject recentsJson = new JSONObject(recentLinks);
            Iterator<String> keys = recentsJson.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String links = recentsJson.getString(key);
                    ret.put(key, links);
                }
            }
        } catch (Exception ignored) {

        }
        return ret;
    }

    /**
     * Needs resultsList and searchView, so it may only be called while the view exists, between
     * onViewCreated and onDestroyView.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(resultsList.getWindowToken(), 0);
        }
        searchView.clearFocus();
    }

    /**
     * Removes one app's recents, or all apps' recents when parentKey is null, and rewrites the
     * stored object. It is static, so it can be called without a fragment instance.
     */
    public static void clearSearchRecents(EditorKey parentKey, Context context) {
        Map recents = loadRecentSearches(context);
        if (parentKey != null) {
            recents.remove(parentKey.getId());
        } else {
            recents.clear();
        }
        SharedPreferences prefs = context
                .getSharedPreferences("Meridian.PreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(RECENT_SEARCH_KEY, new JSONObject(recents).toString());
        prefsEditor.apply();
    }

    /**
     * Stores the map id as a string and its parent as the app key; onCreate rebuilds mapKey from
     * both. mapInfos and facilities are cast to Serializable, so the caller must pass serializable
     * implementations or the cast throws.
     */
    public static SearchBottomSheet newInstance(@NonNull EditorKey mapKey, @NonNull List<Facility> facilities,
                                                @NonNull Map<String, MapInfo> mapInfos, @Nullable ArrayList<Facility.Type> filterTypes) {
        SearchBottomSheet ret = new SearchBottomSheet();
        Bundle args = ret.getArguments();
        // A freshly constructed fragment has no arguments, so a new bundle is made here.
        if (args == null) args = new Bundle();
        args.putSerializable("meridian.SearchBottomSheet.MapKey", mapKey.getId());
        args.putSerializable("meridian.SearchBottomSheet.AppKey", mapKey.getParent());
        args.putSerializable("meridian.SearchBottomSheet.MapInfoKey", (Serializable) mapInfos);
        args.putSerializable("meridian.SearchBottomSheet.FacilitiesKey", (Serializable) facilities);
        // When null, the priority key is left out of the bundle and onCreate falls back to the
        // default comparator with no filtering.
        if (filterTypes != null)
            args.putSerializable("meridian.SearchBottomSheet.FacilitiesPriorityKey", filterTypes);
        ret.setArguments(args);
        return ret;
    }

    /**
     * Cancels whichever requests exist. The fields keep their old objects, so calling this again
     * cancels them again.
     */
    protected void cancelRequests() {
        if (localSearch != null) localSearch.cancel();
        if (assetSearch != null) assetSearch.cancel();
        if (mainSearch != null) mainSearch.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetEvent(BottomSheetEvent event) {
        // Hides the cancel button once the sheet is heading to hidden, because the focus listener
        // may not fire in that case.
        if (event.targetState() == BottomSheetBehavior.STATE_HIDDEN) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the facility grid from the arguments. Filter types are lower-cased into the
     * comparator's priority set. An optional "Tags" entry is added, then every restroom-like
     * facility is merged into one RESTROOM_ADA entry, then the other facilities are added.
     * headerCount is set from the number of entries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            appKey = (EditorKey) args.getSerializable("meridian.SearchBottomSheet.AppKey");
            String mapKeyStr = (String) args.getSerializable("meridian.SearchBottomSheet.MapKey");
            mapInfos = (Map<String, MapInfo>) args.getSerializable("meridian.SearchBottomSheet.MapInfoKey");
            List<Facility> facilities = (List<Facility>) args.getSerializable("meridian.SearchBottomSheet.FacilitiesKey");
            ArrayList<Facility.Type> paramFilterTypes = (ArrayList<Facility.Type>) args.getSerializable("meridian.SearchBottomSheet.FacilitiesPriorityKey");
            // An empty or missing map id leaves mapKey null; the sheet then relies on appKey for
            // searches and on a fresh location for map-bound features.
            this.mapKey = Strings.isNullOrEmpty(mapKeyStr) ? null : new EditorKey(mapKeyStr, appKey);

            final String[] filterTypes;
            if (paramFilterTypes != null && paramFilterTypes.size() > 0) {
                filterTypes = new String[paramFilterTypes.size()];
                int i = 0;
                for (Facility.Type t : paramFilterTypes)
                    filterTypes[i++] = t.toString().toLowerCase();
                this.hasPriorityFilter = true;
                sortedFacilities = new TreeMap<>(new FacilityPriorityComparator(filterTypes));
            } else {
                this.hasPriorityFilter = false;
                sortedFacilities = new TreeMap<>(new FacilityPriorityComparator());
            }

            // The tag entry needs the SKU to allow tags, and when a filter is present it must list
            // ASSET.
            if (Sku.getShared().showTags() && (!hasPriorityFilter || (hasPriorityFilter && paramFilterTypes.contains(Facility.Type.ASSET)))) {
                Facility assetFacility = new Facility();
                assetFacility.setType(Facility.Type.ASSET);
                assetFacility.setName(getString(R.string.mr_tags));
                assetFacility.setColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
                // All keys take the form "type,name" with a lower-cased type, which is the shape
                // FacilityPriorityComparator splits on the comma.
                this.sortedFacilities.put(Facility.Type.ASSET.name().toLowerCase() + "," + getString(R.string.mr_tags), assetFacility);
            }

            // Add Facilities
            if (facilities != null && !facilities.isEmpty()) {
                // Only the first facility whose type name contains "restroom" creates the merged
                // entry, taking its category as the name and its color. Later restroom facilities
                // are skipped, even when the filter kept the merged entry out.
                boolean hasRestroom = false;
                for (Facility facility : facilities) {
                    if (facility.getType().name().toLowerCase().contains("restroom")) {
                        if (!hasRestroom) {
                            hasRestroom = true;
                            Facility restrooms = new Facility();
                            restrooms.setType(Facility.Type.RESTROOM_ADA);
                            restrooms.setName(facility.getCategory());
                            restrooms.setColor(facility.getColor());
                            restrooms.setCategory(GROUPED_RESTROOM);
                            if (!hasPriorityFilter || paramFilterTypes.contains(Facility.Type.RESTROOM)) {
                                this.sortedFacilities.put(Facility.Type.RESTROOM_ADA.name().toLowerCase() + "," + restrooms.getName(), restrooms);
                            }
                        }
                    } else if (!hasPriorityFilter || paramFilterTypes.contains(facility.getType())) {
                        // Two entries that the comparator ranks equal share a key, so the later
                        // put replaces the earlier facility.
                        this.sortedFacilities.put(facility.getType().name().toLowerCase() + "," + facility.getName(), facility);
                    }
                }
            }

            this.headerCount = 0;
            // Rows hold four cells, and at most two rows are shown. Example: 6 facilities give
            // headerCount 2, with the second row showing two cells and two blank ones; a ninth or
            // later facility gets no cell.
            if (sortedFacilities.size() > 0) {
                this.headerCount = 1;//one row of facilities
                if (sortedFacilities.size() > 4) {
                    this.headerCount = 2;//second row of facilities
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContext() != null && mapKey != null) {
            // The location manager is tied to the map's app and only exists when a map key is
            // known.
            locationManager = new MeridianLocationManager(getContext(), mapKey.getParent(), this);
        }
        return inflater.inflate(R.layout.mr_search_bottomsheet, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is already gone, so the spinner reference is dropped here as well.
        this.progressBar = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the location callback and drops all view references. onStop runs before this
        // and has already unregistered from EventBus, so subscribers that touch these views are no
        // longer called.
        if (locationManager != null) locationManager.setListener(null);
        this.progressBar = null;
        this.resultsList = null;
        this.noResultsText = null;
        this.noResultsOnFloorText = null;
        this.searchView.setOnQueryTextListener(null);
        this.searchView = null;
        this.adapter = null;
        this.cancelButton = null;
    }

    @Override
    public void onLocationError(Throwable error) {

    }

    @Override
    public void onLocationUpdate(MeridianLocation location) {
        // A null update keeps the previous location instead of clearing it.
        if (location == null) return;
        lastLocation = location;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapChangedEvent(MapChangedEvent event) {
        // Later searches, amenity clicks and the placemark-type filtering all read this field, so
        // they follow the new map.
        this.mapKey = event.getMapKey();
    }

    /**
     * Main-thread handler that shows a search outcome. With no results and an empty query, the
     * grid and recents return. With no results for a real query, the "no results" text replaces
     * the list. The floor banner appears only when the event flag is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUIEvent(SearchResultsEvent event) {
        this.progressBar.setVisibility(View.GONE);

        if (event.showNoResultsOnMap) {
            // Only reached when the event flag is set, and it names mapKey's floor, with "Current
            // Floor" as fallback when no MapInfo exists.
            MapInfo info = (MapInfo) mapInfos.get(mapKey.getId());
            String name = info != null ? info.getName() : "Current Floor";
            noResultsOnFloorText.setVisibility(View.VISIBLE);
            noResultsOnFloorText.setText(getString(R.string.mr_search_no_amenities_on_floor, name));

        } else {
            noResultsOnFloorText.setVisibility(View.GONE);
        }

        this.searchResults = event.results;
        if (this.searchResults == null || this.searchResults.isEmpty()) {
            // Null is replaced by an empty list so that the adapter falls back to grid-and-recents
            // mode rather than reading null.
            this.searchResults = new ArrayList<>();
            if (Strings.isNullOrEmpty(event.query)) {
                this.resultsList.setVisibility(View.VISIBLE);
                this.noResultsText.setVisibility(View.GONE);
            } else {
                this.resultsList.setVisibility(View.GONE);
                this.noResultsText.setText(getString(R.string.mr_search_no_results, event.query));
                this.noResultsText.setVisibility(View.VISIBLE);
            }
        } else {
            this.resultsList.setVisibility(View.VISIBLE);
            this.noResultsText.setVisibility(View.GONE);
        }
        if (this.adapter != null) this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored location is taken only if it is under 60000 ms old, the same freshness limit
        // onSearchEvent and the grid clicks apply.
        if (locationManager != null && locationManager.getLastLocation() != null &&
                locationManager.getLastLocation().getAgeMillis() < 60000) {
            lastLocation = locationManager.getLastLocation();
        }

        // Recents are per app, keyed by appKey rather than by map, so they survive floor changes.
        this.recentLinks = this.loadRecentLinks(appKey);
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onEnableBluetoothRequest() {

    }

    @Override
    public void onEnableWiFiRequest() {

    }

    @Override
    public void onEnableGPSRequest() {

    }

    /**
     * Runs on the posting thread, which is the main thread when posted by the debounce handler or
     * a grid click. It cancels every earlier request so that stale callbacks cannot add to a newer
     * list. It then fills one shared list: placemark-type shortcuts first, then either local plus
     * tag results or main-search results. Finally it shows the spinner until a SearchResultsEvent
     * arrives.
     */
    @Subscribe
    public void onSearchEvent(SearchEvent event) {
        query = event.getQuery().trim();
        if (localSearch != null) {
            localSearch.cancel();
        }
        if (assetSearch != null) {
            assetSearch.cancel();
        }
        if (mainSearch != null) {
            mainSearch.cancel();
        }

        if (Strings.isNullOrEmpty(query)) {
            // An empty query posts null results, which returns the list to grid-and-recents mode
            // without a network call.
            SearchResultsEvent.ofResults(null, query).post();
            return;
        }


        final List results = new ArrayList<>();
        // Placemark-type shortcuts need a non-facility search, at least three characters and a
        // known map, either mapKey or a location's map under a minute old.
        if (!event.showNoResultsOnMap() && query.length() >= 3 && ((mapKey != null) || (lastLocation != null && lastLocation.getMapKey() != null && lastLocation.getAgeMillis() < 60000))) {
            EditorKey key = mapKey != null ? mapKey : lastLocation.getMapKey();
            MapInfo info = (MapInfo) this.mapInfos.get(key.getId());
            // Without map info the floor name falls back to "Current Floor", as in onRefreshUIEvent.
            String name = info != null ? info.getName() : "Current Floor";
            // Builds the floor label as "group - floor" when the map has a group name. Example:
            // group "North Tower" and floor "Level 2" give "North Tower - Level 2".
            String groupedName = info == null || Strings.isNullOrEmpty(info.getGroupName()) ? name : info.getGroupName() + " - " + info.getName();
            HashMap placemarkTypes = MapSheetFragment.getPlacemarkTypesForMap(key.getId());
            if (placemarkTypes != null) {
                Iterator iter = placemarkTypes.keySet().iterator();
                while (iter.hasNext()) {
                    String category = (String) iter.next();
                    // keep placemark types whose name starts with the query
                    if (category.toLowerCase().startsWith(query.toLowerCase())) {
                        MapSheetFragment.PlacemarkCountTuple theTuple = (MapSheetFragment.PlacemarkCountTuple) placemarkTypes.get(category);
                        if (theTuple != null) {
                            if (!category.equalsIgnoreCase("Exclusion Area")) {
                                // Example: query "res" on a floor with categories "Restroom"
                                // (count 4) and "Retail" adds a single link for "Restroom", whose
                                // description holds the count 4 and the floor label.
                                results.add(Link.forPlacemarkTypeOnMap(category, category, key, theTuple.getPlacemark(), getString(R.string.mr_search_show_results_on_floor, theTuple.count, groupedName), (theTuple.getPlacemark().getType().startsWith("restroom") ? GROUPED_RESTROOM : null)));
                            }
                        }
                    }
                }
            }
        }

        final String searchFilter;
        // A fresh location with a map selects the distance-aware local search; otherwise one
        // app-wide request is used.
        if (lastLocation != null && lastLocation.getMapKey() != null && lastLocation.getAgeMillis() < 60000) {
            // A one-element array lets the anonymous listeners clear the flag. It starts true and
            // is cleared as soon as any result lies on mapKey's map, so the floor banner shows
            // only when a facility search found nothing on this floor.
            boolean[] showNoResultsOnMap = {true};
            localSearch = new LocalSearch.Builder()
                    .setApp(mapKey.getParent())
                    .setQuery(query + " AND (kind:placemark AND NOT type:exclusion_area)")
                    .setLimit(10)
                    .setLocation(lastLocation)
                    .setListener(new LocalSearch.LocalSearchListener() {
                        @Override
                        public void onSearchComplete(LocalSearchResponse response) {
                            // Each placemark result is added with its distance and a floor label.
                            // Results without a placemark are skipped.
                            for (LocalSearchResult result : response.getResults()) {
                                if (result.getPlacemark() != null) {
                                    String mapInfoString = null;
                                    if (result.getPlacemark().getKey() != null && result.getPlacemark().getKey().getParent() != null) {
                                        MapInfo info = (MapInfo) mapInfos.get(result.getPlacemark().getKey().getParent().getId());
                                        if (info != null) {

                                            if (event.showNoResultsOnMap() && SearchBottomSheet.this.mapKey != null && info.getKey().equals(mapKey))
                                                showNoResultsOnMap[0] = false;

                                            mapInfoString = info.getName();
                                            if (!Strings.isNullOrEmpty(info.getGroupName()))
                                                mapInfoString = info.getGroupName() + " - " + info.getName();
                                        }
                                    }
                                    results.add(Link.fromAmenitiesPlacemark(result.getPlacemark(), result.getDistance(), mapInfoString));
                                }
                            }

                            // The tag search starts only after the local search completes, so tag
                            // links always follow placemark links and one onComplete reports the
                            // combined list.
                            assetSearch = new SearchRequest.Builder()
                                    .setAppKey(mapKey.getParent())
                                    .setQuery(query + " AND ((kind:assetbeacon AND NOT is_control_tag:true) OR kind:beacontag)")
                                    .setLimit(50)
                                    .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                                        @Override
                                        public void onResponse(SearchResponse response) {
                                            for (SearchResult result : response.getResults()) {
                                                // Map results are skipped; only placemarks, tags and
                                                // other non-map results become rows.
                                                if (result.getType() == SearchResult.ResultType.MAP) continue;
                                                Link link = Link.forSearchResult(result);

                                                if (link.getMapKey() != null) {
                                                    MapInfo info = (MapInfo) mapInfos.get(link.getMapKey().getId());
                                                    if (info != null) {

                                                        if (event.showNoResultsOnMap() && SearchBottomSheet.this.mapKey != null && info.getKey().equals(mapKey))
                                                            showNoResultsOnMap[0] = false;

                                                        String mapInfoString = info.getName();
                                                        if (!Strings.isNullOrEmpty(info.getGroupName()))
                                                            mapInfoString = info.getGroupName() + " - " + info.getName();
                                                        link.setMapInfo(mapInfoString);
                                                    }
                                                }
                                                // A facility link is kept only if it has a name that
                                                // differs from its type name.
                                                if (link.isFacility()) {
                                                    if (!Strings.isNullOrEmpty(link.getName()) && !link.getName().equals(link.getTypeName()))
                                                        results.add(link);
                                                } else {
                                                    results.add(link);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                            SearchResultsEvent.ofResultsOnMap(results, query, event.showNoResultsOnMap() && showNoResultsOnMap[0]).post();
                                        }
                                    })
                                    .setErrorListener(new MeridianRequest.ErrorListener() {
                                        @Override
                                        public void onError(Throwable throwable) {
                                            logger.d("Error", throwable);
                                            // A failed tag search still shows what was gathered so
                                            // far, but without the floor banner.
                                            SearchResultsEvent.ofResults(results, query).post();
                                        }
                                    })
                                    .build();
                            assetSearch.sendRequest();
                        }

                        @Override
                        public void onSearchError(Throwable error) {
                            logger.d("local search error: " + error);
                            // A failed local search posts null, so a non-empty query shows "no
                            // results" even when placemark-type shortcuts were found.
                            SearchResultsEvent.ofResults(null, query).post();
                        }
                    }).build();
            localSearch.start();

        } else {
            // Unpublished maps are included only when the shared settings allow them.
            // Non-searchable placemarks and exclusion areas are always excluded.
            searchFilter = "(kind:placemark " + (Meridian.getShared().showUnpublishedMaps() ? "" : " AND is_map_published=true") + " AND NOT is_searchable=false AND NOT type:exclusion_area" + ")";
            // One request covers placemarks and tags together: placemarks matching the filter,
            // asset beacons that are not control tags, and beacon tags.
            String filterStr = " AND (" + searchFilter + " OR (kind:assetbeacon AND NOT is_control_tag:true) OR kind:beacontag)";
            boolean[] showNoResultsOnMap = {true};
            mainSearch = new SearchRequest.Builder()
                    .setAppKey(appKey)
                    .setQuery(query + filterStr)
                    .setLimit(50)
                    .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                        @Override
                        public void onResponse(SearchResponse response) {
                            for (SearchResult result : response.getResults()) {
                                if (result.getType() == SearchResult.ResultType.MAP) continue;
                                Link link = Link.forSearchResult(result);

                                if (link.getMapKey() != null) {
                                    MapInfo info = (MapInfo) mapInfos.get(link.getMapKey().getId());
                                    if (info != null) {

                                        if (event.showNoResultsOnMap() && SearchBottomSheet.this.mapKey != null && info.getKey().equals(mapKey))
                                            showNoResultsOnMap[0] = false;

                                        String mapInfoString = info.getName();
                                        if (!Strings.isNullOrEmpty(info.getGroupName()))
                                            mapInfoString = info.getGroupName() + " - " + info.getName();
                                        link.setMapInfo(mapInfoString);
                                    }
                                }
                                // Unlike the tag-search path, facility links here only need a
                                // non-empty name, while outdoor areas must also differ from their
                                // type name.
                                if (link.isFacility()) {
                                    if (!Strings.isNullOrEmpty(link.getName()))
                                        results.add(link);
                                } else if (link.getFacilityType() == Facility.Type.OUTDOOR_AREA) {
                                    if (!Strings.isNullOrEmpty(link.getName()) && !link.getName().equals(link.getTypeName()))
                                        results.add(link);
                                } else {
                                    results.add(link);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            SearchResultsEvent.ofResultsOnMap(results, query, event.showNoResultsOnMap() && showNoResultsOnMap[0]).post();
                        }
                    })
                    .setErrorListener(new MeridianRequest.ErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            logger.d("Error", t);
                            // On error, the whole list, including any shortcuts already found, is
                            // dropped in favour of a "no results" state.
                            SearchResultsEvent.ofResults(null, query).post();
                        }
                    })
                    .build();
            mainSearch.sendRequest();
        }

        // These run right after the requests start, before any callback, so the spinner replaces
        // the old list until onRefreshUIEvent hides it.
        this.resultsList.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Location updates run only while the fragment is started and stop again in onStop.
        if (locationManager != null) {
            locationManager.startListeningForLocation();
        }
        BottomSheetStateEvent.setState(7).post();
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null) locationManager.stopListeningForLocation();
        // After this, result events posted by in-flight requests are no longer delivered to this
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Binds the views, wires keyboard hiding on touch, sets up the debounced query listener and
     * the focus-driven cancel button. It must run before any event handler, because those handlers
     * touch the views bound here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.progressBar = rootView.findViewById(R.id.fs_progress);
        this.noResultsText = rootView.findViewById(R.id.fs_no_results_text);
        this.noResultsOnFloorText = rootView.findViewById(R.id.mr_no_results_on_floor_text);
        searchView = rootView.findViewById(R.id.mr_searchview);
        this.resultsList = rootView.findViewById(R.id.fs_list);
        this.resultsList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        this.adapter = new LinksAdapter();
        this.resultsList.setAdapter(adapter);

        // Returning false lets the touch continue, so the list still scrolls while the keyboard
        // closes.
        this.resultsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(rootView.getContext());
                return false;
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(rootView.getContext());
                return false;
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The Handler binds to the looper of the thread running onViewCreated, the main
            // thread, so debounced searches are posted from there.
            final Handler handler = new Handler();
            Runnable pendingSearch;

            @Override
            public boolean onQueryTextSubmit(String query) {
                hideKeyboard(rootView.getContext());
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                if (ignoreNextQueryChange) {
                    ignoreNextQueryChange = false;
                    return true;
                }
                if (TextUtils.isEmpty(query)) {
                    // Clearing the text resets the map link and posts null results at once, with
                    // no delay.
                    OpenLinkEvent.link(Link.clearSearch()).post();
                    SearchResultsEvent.ofResults(null, null).post();
                } else {
                    if (pendingSearch != null) {
                        handler.removeCallbacks(pendingSearch);
                    }

                    pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            SearchEvent.forQuery(query).post();
                        }
                    };

                    handler.postDelayed(pendingSearch, 700);
                }
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus expands the sheet fully and shows the cancel button; losing focus
                // hides the button.
                if (hasFocus) {
                    BottomSheetEvent.showFull(false).post();
                    // cancelButton is assigned only below, which works because this callback runs
                    // later, once focus changes.
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        });

        this.cancelButton = rootView.findViewById(R.id.mr_search_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the keyboard and returns the sheet to its shown state, but it
                // leaves the query text and results in place.
                hideKeyboard(view.getContext());
                cancelButton.setVisibility(View.GONE);
                BottomSheetEvent.show().post();
                BottomSheetEvent.show().post();
            }
        });
    }

    /**
     * Reads the app's stored array and rebuilds each link with parentKey. A null key, a missing
     * entry or a bad element stops the loop and returns the links read so far, possibly none.
     */
    private ArrayList loadRecentLinks(EditorKey parentKey) {
        ArrayList linksForMap = new ArrayList();
        try {
            String linksList = (String) loadRecentSearches(getContext()).get(parentKey.getId());
            if (!Strings.isNullOrEmpty(linksList)) {
                JSONArray linksJSONArray = new JSONArray(linksList);
                for (int i = 0; i < linksJSONArray.length(); i++) {
                    linksForMap.add(Link.fromJSON(linksJSONArray.getJSONObject(i), parentKey));
                }
            }
        } catch (Exception e) {
            logger.w("Error de-serializing link", e);
        }
        return linksForMap;
    }

    /**
     * Carries one search outcome to onRefreshUIEvent. results may be null, and ofResults leaves
     * the floor-banner flag false.
     */
    static class SearchResultsEvent extends BaseEvent {
        List results;
        String query;
        boolean showNoResultsOnMap;

        SearchResultsEvent(List results, String query) {
            this.results = results;
            this.query = query;
        }

        static SearchResultsEvent ofResults(List results, String query) {
            return new SearchResultsEvent(results, query);
        }

        static SearchResultsEvent ofResultsOnMap(List results, String query, boolean showNoResultsOnMap) {
            return new SearchResultsEvent(results, query, showNoResultsOnMap);
        }

        SearchResultsEvent(List results, String query, boolean showNoResultsOnMap) {
            this.results = results;
            this.query = query;
            this.showNoResultsOnMap = showNoResultsOnMap;
        }
    }


    /**
     * Orders grid keys "type,name" so that types in the priority set come first; within the same
     * priority status, only the name parts are compared. When the set contains "restroom", any
     * type containing "restroom" counts as "restroom". Example with the default set: "exit,Exit"
     * against "atm,ATM" gives Boolean.compare(false, true) = -1, so Exit sorts first.
     */
    class FacilityPriorityComparator implements Comparator {
        //DEFAULT
        String[] priorityTypes = {
                "aed",
                "customer_service",
                "elevator",
                "emergency_dept",
                "exit",
                "first_aid",
                "changing_station",
                "information",
                "nursing_station",
                "pet_relief",
                "restroom",
                "restroom_men_ada",
                "restroom_men",
                "restroom_women_ada",
                "restroom_women",
                "restroom_family",
                "restroom_ada",
                "security",
                "water_fountain"};

        /**
         * Built from the default array during field initialization; the filtering constructor
         * replaces it with the given types only.
         */
        Set priorityTypeSet = new HashSet<>(Arrays.asList(priorityTypes));

        FacilityPriorityComparator(String[] priorityTypes) {
            this.priorityTypeSet = new HashSet<>(Arrays.asList(priorityTypes));
        }


        FacilityPriorityComparator() {
        }

        /**
         * An empty first key returns 2 and an empty second key returns 1. Names are compared only
         * when both types are in the set or both are not, so two keys with equal names and equal
         * priority status compare as 0 and share one TreeMap slot.
         */
        public int compareFacilityKeys(String g1, String g2) {
            if (!Strings.isNullOrEmpty(g1)) {
                String[] g1split = g1.split(",");
                if (!Strings.isNullOrEmpty(g2)) {
                    String[] g2split = g2.split(",");
                    if (g1split[0].contains("restroom") && priorityTypeSet.contains("restroom"))
                        g1split[0] = "restroom";
                    if (g2split[0].contains("restroom") && priorityTypeSet.contains("restroom"))
                        g2split[0] = "restroom";
                    int typeCompare = Boolean.compare(priorityTypeSet.contains(g2split[0]), priorityTypeSet.contains(g1split[0]));
                    return typeCompare == 0 ? (!Strings.isNullOrEmpty(g1split[1]) ? g1split[1].compareTo(g2split[1]) : 2) : typeCompare;
                } else {
                    return 1;
                }
            } else {
                return 2;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareFacilityKeys((String) o1, (String) o2);
        }
    }

    /**
     * Lists rows in one of two modes. If searchResults is non-empty, every row is a link from it.
     * Otherwise the rows are headerCount facility rows, then a "Recent" header at position
     * headerCount, then the recent links.
     */
    class LinksAdapter extends RecyclerView.Adapter {

        private final int TYPE_HEADER = 0;
        private final int TYPE_LINK = 1;
        private final int TYPE_FACILITY = 2;

        @Override
        public int getItemViewType(int position) {
            if (searchResults != null && searchResults.size() > 0) {
                return TYPE_LINK;
            }

            // In grid mode with no recents, getItemCount equals headerCount, so the header
            // position is never reached.
            if (headerCount > 0 && position < headerCount) return TYPE_FACILITY;
            else if (position == headerCount) return TYPE_HEADER;
            return TYPE_LINK;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == TYPE_HEADER) {
                viewHolder = new SectionHeaderViewHolder((RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_list_section_title, parent, false));
            } else if (viewType == TYPE_FACILITY) {
                viewHolder = new FacilityViewHolder((LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_search_facility_item, parent, false));
            } else {
                viewHolder = new ViewHolder((RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_search_list_item, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The header row always shows the "Recent" title in the primary color, with its
            // separator hidden.
            if (holder instanceof SectionHeaderViewHolder) {
                SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
                sectionHeaderViewHolder.sectionName.setText(getString(R.string.mr_recent));
                if (getActivity() != null)
                    sectionHeaderViewHolder.sectionName.setTextColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
                sectionHeaderViewHolder.separatorView.setVisibility(View.INVISIBLE);
                return;
            }
            if (getItemViewType(position) == TYPE_FACILITY) {
                final FacilityViewHolder facilityViewHolder = (FacilityViewHolder) holder;
                for (int i = 0; i < NUM_COLS; i++) {
                    // Cell i of row position shows facility index position * 4 + i in comparator
                    // order. Example: row 1, cell 2 shows index 6. Missing cells become INVISIBLE
                    // so the remaining cells keep their grid spacing.
                    if (sortedFacilities.size() > position * NUM_COLS + i) {
                        final Facility facility = (Facility) new ArrayList<>(sortedFacilities.values()).get(position * NUM_COLS + i);
                        facilityViewHolder.iconTitles[i].setTextColor(Color.BLACK);
                        facilityViewHolder.iconTitles[i].setText(facility.getName());
                        facilityViewHolder.iconTitles[i].setVisibility(View.VISIBLE);
                        facilityViewHolder.iconLayouts[i].setVisibility(View.VISIBLE);
                        final Icons.Type iconType = Icons.Type.fromString(facility.getType().toString());
                        facilityViewHolder.iconViews[i].setImageDrawable(iconType.getIconDrawable(getContext(), 11));
                        ColorUtil.tintBackground(facilityViewHolder.iconBackgrounds[i], facility.getColor());
                        if (facility.getType().equals(Facility.Type.ASSET)) {
                            facilityViewHolder.iconLayouts[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    OpenLinkEvent.link(Link.forTagLabelList()).post();
                                }
                            });
                        } else {
                            facilityViewHolder.iconLayouts[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mapKey != null) {
                                        BottomSheetEvent.showPartial(true).post();
                                        hideKeyboard(getContext());
                                        OpenLinkEvent.link(Link.forNearestAmenitiesByType(facility.getName(), mapKey, facility.getType(), facility.getCategory())).post();
                                    } else if (lastLocation != null && lastLocation.getMapKey() != null && lastLocation.getAgeMillis() < 60000) {
                                        BottomSheetEvent.showPartial(true).post();
                                        hideKeyboard(getContext());
                                        OpenLinkEvent.link(Link.forNearestAmenitiesByType(facility.getName(), lastLocation.getMapKey(), facility.getType(), facility.getCategory())).post();
                                    }
                                    if (facility.getType() == Facility.Type.RESTROOM_ADA && facility.getCategory().equals(GROUPED_RESTROOM)) {
                                        // The merged restroom entry searches across all restroom
                                        // types, not just its own RESTROOM_ADA type.
                                        SearchEvent.forQuery("is_facility=true AND (type=restroom_women OR type=restroom_men OR type=restroom OR type=restroom_men_ada OR type=restroom_women_ada OR type=restroom_family OR type=restroom_ada)", true).post();
                                    } else {
                                        SearchEvent.forQuery("is_facility=true AND type=" + facility.getType().name().toLowerCase(), true).post();
                                    }
                                    ignoreNextQueryChange = true;
                                    searchView.setQuery(facility.getName(), false);
                                }
                            });
                        }
                    } else {
                        facilityViewHolder.iconTitles[i].setVisibility(View.INVISIBLE);
                        facilityViewHolder.iconLayouts[i].setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }
            ViewHolder vh = (ViewHolder) holder;
            Link link;
            if (searchResults != null && searchResults.size() > 0) {
                link = (Link) searchResults.get(position);
            } else {
                // Subtracting headerCount and 1 skips the grid rows and the header. Example: with
                // 2 grid rows, position 3 reads recents index 0.
                link = (Link) recentLinks.get(position - headerCount - 1);
            }

            boolean disabled = link.isDisabled();
            int distance = (int) link.getDistance();
            vh.icon.setVisibility(View.VISIBLE);
            vh.iconContainer.setVisibility(View.INVISIBLE);
            vh.distanceText.setVisibility(View.GONE);
            // Placemark rows get a colored facility icon. A disabled one uses the generic icon on
            // the disabled grey; a placemark-type shortcut is forced to the generic icon and gets
            // grey written into the link's own color.
            if (link.getKind() == Link.Kind.PLACEMARK || link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                vh.icon.setImageResource(R.drawable.mr_ic_placemark);
                if (link.isDisabled()) {
                    vh.facilityIcon.setImageDrawable(Icons.Type.GENERIC.getIconDrawable(getContext(), 12));
                    vh.iconContainer.setVisibility(View.VISIBLE);
                    vh.icon.setVisibility(View.INVISIBLE);
                    if (getContext() != null) {
                        ColorUtil.tintBackground(vh.iconBackground, ContextCompat.getColor(getContext(), R.color.mr_icon_disabled), 255);
                    }
                } else {
                    Facility.Type type = link.getFacilityType();

                    if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                        type = Facility.Type.GENERIC;
                        if (getContext() != null)
                            link.setColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
                    }

                    if (type != null) {
                        Icons.Type iconType = Icons.Type.fromString(type.toString());
                        vh.facilityIcon.setImageDrawable(iconType.getIconDrawable(getContext(), 12));
                        vh.iconContainer.setVisibility(View.VISIBLE);
                        vh.icon.setVisibility(View.INVISIBLE);
                        // A color of -1 means the link carries none, so the color of a matching
                        // grid facility, or grey, is used instead.
                        if (link.getColor() != -1) {
                            ColorUtil.tintBackground(vh.iconBackground, link.getColor(), 255);
                        } else {
                            ColorUtil.tintBackground(vh.iconBackground, colorForType(type));
                        }
                    }
                }
            } else if (link.getKind() == Link.Kind.ASSETBEACON) {
                vh.icon.setImageResource(R.drawable.mr_ic_tag2);
            } else if (link.getKind() == Link.Kind.BEACONTAG) {
                vh.icon.setImageResource(R.drawable.mr_ic_tag_label);
            }
            vh.titleText.setText(link.getName());
            if (getContext() != null) {
                ColorUtil.tintImageView(vh.icon, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
                if (disabled) {
                    vh.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_icon_disabled));
                } else {
                    vh.titleText.setTextColor(Color.BLACK);
                }
            }
            // Distance is truncated to whole meters first, so 0 hides it. Example: 12.7 m is shown
            // as 12 m. In non-metric locales the converted value is truncated again, and a value
            // below 1 is shown as 1.
            if (!disabled && distance != 0) {
                vh.distanceText.setVisibility(View.VISIBLE);
                if (UnitLocale.getDefault() == UnitLocale.Metric) {
                    if (distance < 1) {
                        vh.distanceText.setText(getString(R.string.mr_search_distance_display_meter, 1));
                    } else
                        vh.distanceText.setText(getString(R.string.mr_search_distance_display_meter, distance));
                } else {
                    double distanceFeet = UnitLocale.metersToDefaultDistanceMeasure(distance);
                    if (distanceFeet < 1) {
                        vh.distanceText.setText(getString(R.string.mr_search_distance_display_feet, 1));
                    } else
                        vh.distanceText.setText(getString(R.string.mr_search_distance_display_feet, (int) distanceFeet));
                }
            }

            if (getContext() != null)
                vh.detailsText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
            // Details text priority: disabled notice, then the shortcut's description, then the
            // floor label, otherwise hidden.
            if (disabled) {
                vh.detailsText.setText(getString(R.string.mr_disabled_text));
                if (getContext() != null)
                    vh.detailsText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_icon_disabled));
                vh.detailsText.setVisibility(View.VISIBLE);

            } else if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                vh.detailsText.setText(link.getDescription());
                vh.detailsText.setVisibility(View.VISIBLE);
            } else if (!Strings.isNullOrEmpty(link.getMapInfo())) {
                vh.detailsText.setText(link.getMapInfo());
                vh.detailsText.setVisibility(View.VISIBLE);
            } else {
                vh.detailsText.setVisibility(View.GONE);
            }

            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Links without an id are opened but not saved to recents; saved ones go under
                    // appKey.
                    if (link.getId() != null) {
                        saveRecentLink(link, appKey);
                    }
                    hideKeyboard(getContext());
                    // A link on another map, including any map when mapKey is null, hides the
                    // sheet before the link opens.
                    if (link.getMapKey() != null && !link.getMapKey().equals(mapKey))
                        BottomSheetEvent.hide().post();

                    OpenLinkEvent.link(link).fromSearch().fromView(view).post();
                    // A placemark-type shortcut narrows the current results in place to links on
                    // mapKey with the shortcut's facility type. It sets the field text without
                    // searching and reposts the narrowed list so the adapter redraws.
                    if (link.getKind() == Link.Kind.SHOW_PLACEMARK_TYPE_ON_MAP) {
                        // remove the fake option
                        searchResults.remove(link);
                        // Keep results only for the current map
                        searchResults.removeIf((Predicate<Link>) temp -> !Objects.equals(temp.getMapKey(), mapKey));
                        // Keep only matching facility types
                        searchResults.removeIf((Predicate<Link>) temp -> temp.getFacilityType() != link.getFacilityType());
                        // Fake a query
                        ignoreNextQueryChange = true;
                        searchView.setQuery(link.getTitle(), false);
                        SearchResultsEvent.ofResults(searchResults, query).post();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Example for grid mode: headerCount 2 and 3 recents give 2 + 3 + 1 = 6 rows; with no
            // recents it is just headerCount.
            if (searchResults != null && searchResults.size() > 0) {
                return searchResults.size();
            }
            return headerCount + (recentLinks != null && recentLinks.size() > 0 ? recentLinks.size() + 1 : 0);
        }

        /**
         * Returns the color of the first grid facility whose type name matches. If none matches,
         * returns the color mr_md_gray_600.
         */
        int colorForType(Facility.Type type) {
            Collection<Facility> facilities = sortedFacilities.values();
            if (facilities != null && !facilities.isEmpty()) {
                for (Facility facility : facilities) {
                    if (facility.getType().name().equals(type.name())) {
                        return facility.getColor();
                    }
                }
            }
            return ContextCompat.getColor(getContext(), R.color.mr_md_gray_600);
        }


        class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

            TextView sectionName;
            View separatorView;

            SectionHeaderViewHolder(@NonNull RelativeLayout itemView) {
                super(itemView);
                separatorView = itemView.findViewById(R.id.fel_section_separator);
                sectionName = itemView.findViewById(R.id.fel_section_name);
            }
        }

        class FacilityViewHolder extends RecyclerView.ViewHolder {

            /**
             * The four cells map to fixed layout ids, and each cell holds its own icon, background
             * and title views.
             */
            RelativeLayout[] iconLayouts = new RelativeLayout[NUM_COLS];
            ImageView[] iconViews = new ImageView[NUM_COLS];
            ImageView[] iconBackgrounds = new ImageView[NUM_COLS];

            TextView[] iconTitles = new TextView[NUM_COLS];

            FacilityViewHolder(LinearLayout v) {
                super(v);
                iconLayouts[0] = v.findViewById(R.id.fs_facility_icon_0);
                iconLayouts[1] = v.findViewById(R.id.fs_facility_icon_1);
                iconLayouts[2] = v.findViewById(R.id.fs_facility_icon_2);
                iconLayouts[3] = v.findViewById(R.id.fs_facility_icon_3);

                for (int i = 0; i < NUM_COLS; i++) {
                    // Each cell uses the same inner ids, so the lookup is scoped to that cell's
                    // layout.
                    iconViews[i] = iconLayouts[i].findViewById(R.id.fs_facility_icon_view);
                    iconBackgrounds[i] = iconLayouts[i].findViewById(R.id.fs_facility_icon_background);
                    iconTitles[i] = iconLayouts[i].findViewById(R.id.fs_facility_icon_title);
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView titleText;
            TextView detailsText;
            RelativeLayout itemLayout;
            RelativeLayout iconContainer;
            TextView distanceText;
            ImageView facilityIcon;
            ImageView iconBackground;

            public ViewHolder(RelativeLayout v) {
                super(v);
                // The root layout serves as the click target for the whole row.
                this.itemLayout = v;
                this.icon = v.findViewById(R.id.fs_li_icon);
                this.titleText = v.findViewById(R.id.fs_li_link_title);
                this.detailsText = v.findViewById(R.id.fs_li_link_details);
                this.distanceText = v.findViewById(R.id.fs_li_link_distance);
                this.iconContainer = v.findViewById(R.id.fs_icon_container);
                this.iconBackground = v.findViewById(R.id.fs_icon_background);
                this.facilityIcon = v.findViewById(R.id.fs_facility_icon);
            }
        }
    }
}
