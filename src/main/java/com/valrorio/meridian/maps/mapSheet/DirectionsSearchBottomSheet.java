/*
 * Runs a debounced placemark search and lists the matches as possible starts for directions.
 * newInstance packs the app key, exclusions, destination and map infos into the arguments, and
 * onCreate unpacks them. Each text change restarts a 700 ms wait, after which search sends a
 * SearchRequest whose responses are filtered into a local list and handed to showResults when the
 * request completes or fails. Tapping a row reports the placemark and destination to the listener,
 * and Cancel reports onSearchCanceled; without a listener set through
 * setSearchResultSelectedListener neither is reported. onDestroyView cancels any request and
 * clears the view fields, and showResults checks adapter before touching them.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.DirectionsStartSearchResult;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sheet for choosing where directions start: the user searches the app's placemarks and taps
 * one, or cancels. The destination and the placemarks excluded from the results (such as the
 * destination itself) come from the caller, which hears the choice through its listener.
 */
public class DirectionsSearchBottomSheet extends Fragment {

    /**
     * Implemented by the fragment that starts directions once a start is chosen.
     */
    public interface OnSearchResultSelectedListener {
        /**
         * destination is the one given to newInstance, handed back unchanged with the chosen
         * start.
         */
        void onSearchResultSelected(DirectionsDestination destination, DirectionsStartSearchResult result);

        /**
         * Called after the keyboard is hidden and any search in flight is cancelled.
         */
        void onSearchCanceled();
    }

    private EditorKey appKey;
    private List<String> exclusions;
    private DirectionsDestination destination;
    private Map<String, MapInfo> mapInfos;
    /**
     * Kept out of the arguments, so it is not restored when the system recreates the fragment and
     * has to be set again.
     */
    private OnSearchResultSelectedListener listener;
    /**
     * Backs the adapter; only showResults replaces its contents.
     */
    private final List<Placemark> results = new ArrayList<>();
    /**
     * The request in flight, or null; cancelRequest and both request callbacks clear it, and
     * search cancels the old one before sending, so at most one runs at a time.
     */
    private SearchRequest searchRequest;
    private SearchView searchView;
    private RecyclerView resultList;
    private TextView noResultsText;
    private ProgressBar progressBar;
    private ResultsAdapter adapter;

    /**
     * exclusions are placemark ids left out of the results.
     */
    public static DirectionsSearchBottomSheet newInstance(EditorKey appKey, List<String> exclusions,
                                                          DirectionsDestination destination,
                                                          Map<String, MapInfo> mapInfos) {
        final DirectionsSearchBottomSheet fragment = new DirectionsSearchBottomSheet();
        final Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putSerializable("meridian.DirectionsSearchBottomSheet.AppKey", appKey);
        arguments.putStringArrayList("meridian.DirectionsSearchBottomSheet.Exclusions",
                exclusions == null ? null : new ArrayList<>(exclusions));
        arguments.putSerializable("meridian.DirectionsSearchBottomSheet.Destination", destination);
        // A Map that does not implement Serializable throws ClassCastException at this cast.
        arguments.putSerializable("meridian.DirectionsSearchBottomSheet.MapInfos", (Serializable) mapInfos);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setSearchResultSelectedListener(OnSearchResultSelectedListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appKey = (EditorKey) getArguments().getSerializable("meridian.DirectionsSearchBottomSheet.AppKey");
            exclusions = getArguments().getStringArrayList("meridian.DirectionsSearchBottomSheet.Exclusions");
            destination = (DirectionsDestination) getArguments().getSerializable("meridian.DirectionsSearchBottomSheet.Destination");
            // Without arguments mapInfos stays null, so mapInfoFor returns null and rows show no
            // map line.
            mapInfos = (Map<String, MapInfo>) getArguments().getSerializable("meridian.DirectionsSearchBottomSheet.MapInfos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mr_directions_search_sheet, container, false);
        searchView = view.findViewById(R.id.fds_searchview);
        resultList = view.findViewById(R.id.fds_list);
        noResultsText = view.findViewById(R.id.fds_no_results_text);
        progressBar = view.findViewById(R.id.fds_progress);
        adapter = new ResultsAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        resultList.setAdapter(adapter);

        view.findViewById(R.id.fds_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                cancelRequest();
                if (listener != null) {
                    listener.onSearchCanceled();
                }
            }
        });

        // Keeps the text box open instead of collapsing the search field to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Made on the main thread while the view is created, so pendingSearch also runs there
            // and may touch the views.
            final Handler handler = new Handler();
            Runnable pendingSearch;

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does not search at once; the search scheduled by the last change
                // still runs.
                hideKeyboard();
                return true;
            }

            /**
             * Typing is debounced as in the search sheet: the text is searched 700 ms after the
             * last change. An empty box clears the results at once.
             */
            @Override
            public boolean onQueryTextChange(final String query) {
                // Removing the pending runnable is what debounces: each keystroke restarts the 700
                // ms wait. For example, typing "caf" and then "e" 300 ms later sends only one
                // search, for "cafe", 700 ms after the "e".
                if (pendingSearch != null) {
                    handler.removeCallbacks(pendingSearch);
                    pendingSearch = null;
                }
                // Text of only spaces counts as empty; any request in flight is cancelled and the
                // list clears straight away.
                if (TextUtils.isEmpty(query.trim())) {
                    cancelRequest();
                    showResults(new ArrayList<Placemark>(), null);
                } else {
                    pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            // query is the text as of this keystroke; trimming it again here makes
                            // the search match what the emptiness check saw.
                            search(query.trim());
                        }
                    };
                    handler.postDelayed(pendingSearch, 700);
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted on every start, with the state BottomSheetStateEvent uses for a sheet that has
        // loaded.
        BottomSheetStateEvent.setState(7).post();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequest();
        searchView.setOnQueryTextListener(null);
        searchView = null;
        resultList = null;
        noResultsText = null;
        progressBar = null;
        // With adapter null, showResults returns at once, so results arriving after this point do
        // not touch the cleared views.
        adapter = null;
    }

    private void cancelRequest() {
        // Does nothing when no request is in flight, so callers need not check first.
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
    }

    /**
     * Searches the app's placemarks with the search sheet's placemark filter. Results arrive on
     * the main thread after the request is sent.
     */
    private void search(final String query) {
        // found belongs to this call alone, so pages of an earlier search cannot mix into these
        // results.
        cancelRequest();
        final List<Placemark> found = new ArrayList<>();
        // The filter is appended to the user's text as search syntax: placemarks only, on
        // published maps unless the shared settings show unpublished ones, and not those marked
        // unsearchable or of type exclusion_area. For "cafe" with unpublished maps hidden the
        // query becomes "cafe AND (kind:placemark AND is_map_published=true AND NOT
        // is_searchable=false AND NOT type:exclusion_area)".
        final String filter = " AND (kind:placemark"
                + (Meridian.getShared().showUnpublishedMaps() ? "" : " AND is_map_published=true")
                + " AND NOT is_searchable=false AND NOT type:exclusion_area)";
        searchRequest = new SearchRequest.Builder()
                .setAppKey(appKey)
                .setQuery(query + filter)
                .setLimit(50)
                .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        // Each response only adds to found; nothing is shown until onComplete, so
                        // the list never shows a partial set.
                        for (SearchResult result : response.getResults()) {
                            final Placemark placemark = result.getPlacemark();
                            // Results that are not placemarks, or that have no key, are skipped
                            // because the exclusion check and the map lookup both need the key.
                            if (placemark == null || placemark.getKey() == null) continue;
                            // Exclusions match the key's id exactly.
                            if (exclusions != null && exclusions.contains(placemark.getKey().getId())) continue;
                            found.add(placemark);
                        }
                    }

                    @Override
                    public void onComplete() {
                        searchRequest = null;
                        // query is non-null here, so an empty result shows the "no results" text
                        // naming it.
                        showResults(found, query);
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        searchRequest = null;
                        // A failed search looks the same as one with no matches: the list clears
                        // and the "no results" text appears.
                        showResults(new ArrayList<Placemark>(), query);
                    }
                })
                .build();
        searchRequest.sendRequest();

        // While the request runs, the list and message are hidden behind the progress bar;
        // showResults hides the bar and shows one of them again.
        resultList.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A null query is an empty box: no results and no "no results" text.
     */
    private void showResults(List<Placemark> placemarks, String query) {
        // adapter is null once the view is destroyed, so late results are dropped instead of
        // touching cleared views.
        if (adapter == null) return;
        results.clear();
        results.addAll(placemarks);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        if (results.isEmpty() && query != null) {
            noResultsText.setText(getString(R.string.mr_search_no_results, query));
            noResultsText.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            noResultsText.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboard() {
        // Returns without doing anything when the fragment is detached or the view is gone.
        if (getContext() == null || searchView == null) return;
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        searchView.clearFocus();
    }

    /**
     * The map a placemark is on, "Group - Map" when the map has a group.
     */
    private String mapInfoFor(Placemark placemark) {
        // Looks up mapInfos by the id of the placemark key's parent; a missing parent or entry
        // gives null, which hides the row's detail line.
        if (mapInfos == null || placemark.getKey().getParent() == null) return null;
        final MapInfo info = mapInfos.get(placemark.getKey().getParent().getId());
        if (info == null) return null;
        // For a group "North" and a map "Level 2" this gives "North - Level 2"; with no group it
        // gives just "Level 2".
        return Strings.isNullOrEmpty(info.getGroupName()) ? info.getName() : info.getGroupName() + " - " + info.getName();
    }

    class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder((RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mr_search_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Placemark placemark = results.get(position);
            holder.icon.setImageResource(R.drawable.mr_ic_placemark);
            if (getContext() != null) {
                ColorUtil.tintImageView(holder.icon, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
            }
            // A placemark without a name is shown by its type name.
            holder.titleText.setText(Strings.isNullOrEmpty(placemark.getName()) ? placemark.getTypeName() : placemark.getName());
            holder.titleText.setTextColor(Color.BLACK);
            final String mapInfo = mapInfoFor(placemark);
            holder.detailsText.setText(mapInfo);
            // Visibility is set on every bind so a recycled row does not keep the previous
            // placemark's map line.
            holder.detailsText.setVisibility(Strings.isNullOrEmpty(mapInfo) ? View.GONE : View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    if (listener != null) {
                        // A new DirectionsStartSearchResult is built on each tap from the
                        // placemark captured when the row was bound.
                        listener.onSearchResultSelected(destination, new DirectionsStartSearchResult(placemark));
                    }
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final RelativeLayout itemLayout;
            final ImageView icon;
            final TextView titleText;
            final TextView detailsText;

            ViewHolder(RelativeLayout layout) {
                super(layout);
                itemLayout = layout;
                icon = layout.findViewById(R.id.fs_li_icon);
                titleText = layout.findViewById(R.id.fs_li_link_title);
                detailsText = layout.findViewById(R.id.fs_li_link_details);
            }
        }
    }
}
