/*
 * Lists the tags with one label. newInstance stores the app key, label name and label id, and
 * onCreate reads them back. The first resume sends a search for tags in that app and keeps, from
 * each page, the results whose tag carries the label id. When the search completes or fails, the
 * sheet posts a private SearchDoneEvent on EventBus; it receives that event on the main thread
 * while registered between onStart and onStop, and shows either the list or a no-results text. The
 * adapter keeps no data of its own and reads results directly.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sheet listing the tags that carry one label, from a search for tags with that label id.
 * Tapping a tag opens its sheet; Back returns to the label list.
 */
public class TagListBottomSheet extends Fragment {
    private EditorKey appKey;
    private String labelName;
    private String labelId;
    private RecyclerView resultList;
    private TextView noResultsText;
    private ProgressBar progressBar;
    private LinksAdapter linksAdapter;
    /**
     * Null until the first search starts; onResume uses this to choose between searching and only
     * redrawing.
     */
    private List<Link> results;
    private SearchRequest searchRequest;

    public static TagListBottomSheet newInstance(EditorKey appKey, String name, String id) {
        final TagListBottomSheet fragment = new TagListBottomSheet();
        final Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putSerializable("meridian.TagListBottomSheet.AppKey", appKey);
        arguments.putString("meridian.TagListBottomSheet.Name", name);
        arguments.putString("meridian.TagListBottomSheet.Id", id);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Control tags are left out, as in the search sheet's tag search; the search has no label
     * field, so the tags are kept by their label ids.
     */
    private void loadResults() {
        // The progress bar stays up until a SearchDoneEvent is received.
        progressBar.setVisibility(View.VISIBLE);
        // A fresh list replaces the old results, and the adapter reads this same list.
        results = new ArrayList<>();

        // Only the newest request is kept, so an earlier one is cancelled first.
        if (searchRequest != null) {
            searchRequest.cancel();
        }

        searchRequest = new SearchRequest.Builder()
                .setQuery("kind:assetbeacon AND NOT is_control_tag:true")
                .setLimit(50)
                .setAppKey(appKey)
                .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        // Each page adds to the same list, so a search spread over several pages
                        // builds up the whole list before completion.
                        for (SearchResult result : response.getResults()) {
                            // Results without a tag beacon are skipped, as are tags whose label
                            // ids do not include this label.
                            if (result.getTagBeacon() == null
                                    || !result.getTagBeacon().getLabelIDs().contains(labelId)) continue;
                            results.add(Link.forSearchResult(result));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Posting an event, not touching the views, lets the handler run on the
                        // main thread and only while the sheet is registered.
                        new SearchDoneEvent().post();
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // A failed search also ends the loading, showing whatever pages arrived
                        // before it, or the no-results text.
                        new SearchDoneEvent().post();
                    }
                })
                .build();
        searchRequest.sendRequest();

        // Both stay hidden while the search runs; the done handler shows one of them.
        resultList.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The app key travels as a Serializable, so it is cast back here.
            appKey = (EditorKey) getArguments().getSerializable("meridian.TagListBottomSheet.AppKey");
            labelName = getArguments().getString("meridian.TagListBottomSheet.Name");
            labelId = getArguments().getString("meridian.TagListBottomSheet.Id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mr_tag_list_sheet, container, false);
        ((TextView) view.findViewById(R.id.ftg_title)).setText(labelName);
        resultList = view.findViewById(R.id.ftg_list);
        noResultsText = view.findViewById(R.id.ftg_no_results_text);
        progressBar = view.findViewById(R.id.ftg_progress);
        view.findViewById(R.id.mr_ftg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the label list through the host, which receives the posted link.
                OpenLinkEvent.link(Link.forTagLabelList()).post();
            }
        });
        // Built with each new view; it reads results, so a recreated view lists what was already
        // found.
        linksAdapter = new LinksAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        resultList.setAdapter(linksAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The done handler checks for null, so a redraw after the view is gone does not notify a
        // dropped adapter.
        linksAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The search is cancelled on detach, not when the view goes, so one still running while
        // the sheet is stopped can finish filling results for the next resume.
        if (searchRequest != null) {
            searchRequest.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus fails when the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BottomSheetStateEvent.setState(7).post();
    }

    /**
     * The first resume searches; later ones show the results already held.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Results are already held, so the done event is posted again to redraw them without a new
        // search.
        if (results != null) {
            new SearchDoneEvent().post();
        } else {
            loadResults();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While unregistered, a done event posted by the search is not received; the next resume
        // posts its own.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchDoneEvent(SearchDoneEvent event) {
        progressBar.setVisibility(View.GONE);
        // An empty list shows the text, formatted with the label name, in place of the list.
        if (results.isEmpty()) {
            resultList.setVisibility(View.GONE);
            noResultsText.setText(getString(R.string.mr_search_no_results, labelName));
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            noResultsText.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            if (linksAdapter != null) {
                // The whole list is redrawn, since pages may have added rows anywhere.
                linksAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Private, so only this sheet can create and post it.
     */
    private class SearchDoneEvent extends BaseEvent {
    }

    class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            // Reports no rows while no search has started.
            return results != null ? results.size() : 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Link link = results.get(position);
            // Each row gets the same tag icon, tinted in the secondary colour when a context is
            // available.
            holder.iconView.setImageResource(R.drawable.mr_ic_tag2);
            holder.titleView.setText(link.getName());
            if (getContext() != null) {
                ColorUtil.tintImageView(holder.iconView, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap opens the tag's link, marked as coming from search, along with the
                    // tapped row.
                    OpenLinkEvent.link(link).fromSearch().fromView(view).post();
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout's root is expected to be a RelativeLayout, which the holder needs.
            final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_tag_list_item, parent, false);
            return new ViewHolder(layout);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final RelativeLayout itemLayout;
            final ImageView iconView;
            final TextView titleView;

            ViewHolder(RelativeLayout layout) {
                super(layout);
                itemLayout = layout;
                iconView = layout.findViewById(R.id.ft_li_icon);
                titleView = layout.findViewById(R.id.ft_li_link_title);
            }
        }
    }
}
