/*
 * Lists the results of a search with the query kind=beacontag and a limit of 50, skipping map
 * results and wrapping each remaining result in a Link that opens when tapped. loadResults
 * collects response pages into results. Completion and error both post a SearchDoneEvent, which
 * the fragment receives on the main thread while registered between onStart and onStop. That event
 * hides the progress bar and shows either the list or the no-results text. onResume reuses results
 * already held and searches again only when results is null.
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

public class TagLabelBottomSheet extends Fragment {
    private EditorKey appKey;
    private RecyclerView resultList;
    private TextView noResultsText;
    private TextView cancelButton;
    private LinksAdapter linksAdapter;
    private ProgressBar progressBar;
    /**
     * A raw list of Link. It is null before the first search and after a failed one, which makes
     * onResume search again.
     */
    private List results;
    private SearchRequest searchRequest;

    /**
     * Replaces results with a new empty list before sending, so pages from the new request fill a
     * fresh list. A previous request is cancelled first. Both the list and the no-results text
     * stay hidden until the done event arrives.
     */
    private void loadResults() {
        progressBar.setVisibility(View.VISIBLE);
        results = new ArrayList();

        if (searchRequest != null) {
            searchRequest.cancel();
        }

        searchRequest = new SearchRequest.Builder()
                .setQuery("kind=beacontag")
                .setLimit(50)
                .setAppKey(appKey)
                .setListener(new MeridianRequest.PageListener<>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        for (SearchResult result : response.getResults()) {
                            // Map results are left out, so only non-map results become links.
                            if (result.getType() == SearchResult.ResultType.MAP) continue;

                            results.add(Link.forSearchResult(result));
                        }
                    }

                    @Override
                    public void onComplete() {
                        new SearchDoneEvent().post();
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    // Completion and error both post the done event, so the progress bar is always
                    // hidden. An error drops results, so the no-results text shows and the next
                    // resume searches again.
                    @Override
                    public void onError(Throwable t) {
                        results = null;
                        new SearchDoneEvent().post();
                    }
                })
                .build();
        searchRequest.sendRequest();

        resultList.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
    }

    public static TagLabelBottomSheet newInstance(EditorKey appKey) {
        final TagLabelBottomSheet fragment = new TagLabelBottomSheet();
        final Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putSerializable("meridian.TagLabelBottomSheet.AppKey", appKey);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Cancels the current search if one exists. The reference is kept, so calling this again
     * cancels it again.
     */
    protected void cancelRequests() {
        if (searchRequest != null) {
            searchRequest.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appKey = (EditorKey) getArguments().getSerializable("meridian.TagLabelBottomSheet.AppKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mr_tag_label_sheet, container, false);
        resultList = view.findViewById(R.id.ftl_list);
        noResultsText = view.findViewById(R.id.ftl_no_results_text);
        progressBar = view.findViewById(R.id.ftl_progress);
        cancelButton = view.findViewById(R.id.mr_ftl_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenLinkEvent.link(Link.search()).post();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linksAdapter = null;
    }

    /**
     * Results already held are shown again by posting the done event, with no new request. A null
     * list starts a new search.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (results != null) {
            new SearchDoneEvent().post();
        } else {
            loadResults();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUIEvent(SearchDoneEvent event) {
        progressBar.setVisibility(View.GONE);
        if (results == null || results.size() == 0) {
            resultList.setVisibility(View.GONE);
            noResultsText.setText(getString(R.string.mr_search_no_results, getString(R.string.mr_labels)));
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
            if (linksAdapter != null) {
                linksAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        linksAdapter = new LinksAdapter();

        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        resultList.setAdapter(linksAdapter);
    }

    private class SearchDoneEvent extends BaseEvent {
    }

    /**
     * Reads the fragment's results list directly instead of holding a copy. The count is 0 while
     * results is null.
     */
    class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            if (results != null) {
                return results.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Link link = (Link) results.get(position);

            holder.iconView.setImageResource(R.drawable.mr_ic_tag_label);
            holder.titleView.setText(link.getName());
            if (getContext() != null) {
                ColorUtil.tintImageView(holder.iconView, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
                holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenLinkEvent.link(link).fromSearch().fromView(view).post();
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder((RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_tag_list_item, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            ImageView iconView;
            TextView titleView;

            public ViewHolder(RelativeLayout layout) {
                super(layout);
                this.itemLayout = layout;
                this.iconView = layout.findViewById(R.id.ft_li_icon);
                this.titleView = layout.findViewById(R.id.ft_li_link_title);
            }
        }
    }
}
