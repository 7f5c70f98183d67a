/*
 * Shows a bottom sheet for a single tag found by its MAC: its name, image, labels, external id, a
 * directions button and a last-heard age that refreshes every second. onCreate sends a details
 * request. When a tag with a matching MAC arrives, it becomes the beacon and a tags request is
 * sent to fetch its location. When that request completes or fails, the one-second tick starts and
 * the views are redrawn on the UI thread. UpdateTagLocationEvent posts on the event bus, received
 * between onStart and onStop, also replace the beacon and either redraw everything or refresh only
 * the age. The beacon, title, handler tick and pending requests are shared state; onDestroyView
 * and onDetach stop the tick, and onDetach cancels any request still pending.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.internal.util.RecyclerViewOrderedListAdapter;
import com.valrorio.meridian.internal.util.TintedRectShapeDrawable;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagDetailsRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagBottomSheet extends Fragment {
    /**
     * The no-argument Handler runs posted tasks on the Looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Re-posts itself after each run, so once scheduled the age text updates about once a second
     * until cancelRefresh removes it. Every call to scheduleRefresh adds another pending post;
     * removeCallbacks removes all of them.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateLastHeard();
            scheduleRefresh();
        }
    };
    private TagBeacon beacon;
    /**
     * Kept so that a newer image load first clears the previous Glide request for tagImage.
     */
    private Request imageRequest;
    private SectionAdapter sectionAdapter;
    private String title;
    private TextView titleView;
    private AppCompatButton directionsButton;
    private ImageView tagImage;
    private LinearLayout loadingLayout;
    private TextView locatingTitleView;
    private MeridianLoader beaconLoader;
    private MeridianLoader tagLoader;
    private RecyclerView sectionList;
    private TextView lastHeardView;
    private ProgressBar progressBar;
    /**
     * Set to null once a tag with a matching MAC is found, so onDetach only cancels a details
     * request that is still waiting.
     */
    private TagDetailsRequest detailsRequest;
    /**
     * Set to null in both onComplete and onError, so onDetach only cancels a location request that
     * is still running.
     */
    private TagsRequest tagsRequest;

    private void scheduleRefresh() {
        handler.postDelayed(refreshTask, 1000L);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Chooses the age source in order: the location's age when a location exists with a
     * non-negative age; otherwise lastHeard, which is treated as seconds; otherwise the unheard
     * string. For example, with the clock at 10,000,000 ms and lastHeard at 9,000.0, the age is
     * 10,000,000 − 9,000,000 = 1,000,000 ms.
     */
    private void updateLastHeard() {
        // Returns before touching any view when the fragment is not attached or no beacon is held
        // yet.
        if (!isAdded()) return;

        if (beacon == null || getContext() == null) return;

        if (beacon.getLocation() != null && beacon.getLocation().getAgeMillis() >= 0) {
            lastHeardView.setText(Misc.getFormattedAgeString(getContext().getResources(), beacon.getLocation().getAgeMillis()));
        } else if (beacon.getLastHeard() != -9999.0d) {
            lastHeardView.setText(Misc.getFormattedAgeString(getContext().getResources(), (long) (System.currentTimeMillis() - (beacon.getLastHeard() * 1000.0d))));
        } else {
            lastHeardView.setText(R.string.mr_fts_last_heard_unheard);
        }
    }

    /**
     * Expects the views from onCreateView to exist. It is called from onCreateView, from the event
     * handler, and from the request callbacks through runOnUiThread. With no beacon, it shows the
     * spinner and an empty section list. With a beacon, it rebuilds the sections, loads the image
     * and chooses between the directions button and the locating layout.
     */
    private void updateViews() {
        if (!isAdded()) return;
        FragmentActivity activity = getActivity();
        titleView.setText(title);

        if (getActivity() != null) {
            beaconLoader.setTintColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
            tagLoader.setTintColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
            locatingTitleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
        }

        if (beacon == null) {
            beaconLoader.setVisibility(View.VISIBLE);
            beaconLoader.runAnimation(true);
            tagImage.setVisibility(View.GONE);
            directionsButton.setVisibility(View.GONE);
            sectionAdapter.clear();
            sectionAdapter.notifyDataSetChanged();
        } else {
            sectionAdapter.setBeacon(beacon);
            sectionAdapter.notifyDataSetChanged();

            // beaconLoader is made visible only when no beacon is held. The partial-sheet event is
            // therefore posted on each change from showing no beacon to showing one, not on every
            // redraw.
            if (beaconLoader.getVisibility() == View.VISIBLE) {
                beaconLoader.setVisibility(View.GONE);
                beaconLoader.runAnimation(false);
                BottomSheetEvent.showPartial(false).post();
            }

            // An empty or null image URL hides the image instead of starting a load.
            if (Strings.isNullOrEmpty(beacon.getImageURL())) {
                tagImage.setVisibility(View.GONE);
            } else {
                tagImage.setVisibility(View.VISIBLE);

                if (activity != null) {
                    // Clears the previous load before starting a new one, so an older URL stops
                    // loading into tagImage.
                    synchronized (this) {
                        if (imageRequest != null) {
                            imageRequest.clear();
                            imageRequest = null;
                        }

                        imageRequest = Glide.with((Activity) activity)
                                .load(Misc.getHttpsUrl(beacon.getImageURL()))
                                .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.mr_corner_radius)))
                                .into(tagImage)
                                .getRequest();
                    }
                }
            }

            // Without a location point there is nowhere to route to, so the locating spinner
            // replaces the directions button.
            if (beacon.getLocation() == null || beacon.getLocation().getPoint() == null) {
                directionsButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                tagLoader.runAnimation(true);
            } else {
                directionsButton.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tagLoader.runAnimation(false);
            }
        }

        updateLastHeard();
    }

    /**
     * The keys written here are read back in onCreate and in the directions click handler, so each
     * pair must stay the same.
     */
    public static TagBottomSheet newInstance(String tagTitle, String tagMacKey, EditorKey editorKey) {
        final TagBottomSheet fragment = new TagBottomSheet();
        final Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putSerializable("TagBottomSheet.APP_EDITOR_KEY", editorKey);
        arguments.putString("TagBottomSheet.TAG_TITLE", tagTitle);
        arguments.putString("TagBottomSheet.TAG_MAC_KEY", tagMacKey);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Target state half expanded stops the tick. It restarts only when the tags request completes
     * or fails, or when an update event arrives while beacon is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetEvent(BottomSheetEvent event) {
        if (event != null && event.targetState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            cancelRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments or with an empty MAC, no request is sent, so the beacon stays null
        // until an UpdateTagLocationEvent supplies one.
        if (getArguments() != null) {
            final EditorKey appKey = (EditorKey) getArguments().getSerializable("TagBottomSheet.APP_EDITOR_KEY");
            final String tagMac = getArguments().getString("TagBottomSheet.TAG_MAC_KEY");
            title = getArguments().getString("TagBottomSheet.TAG_TITLE");

            if (!Strings.isNullOrEmpty(tagMac)) {
                detailsRequest = new TagDetailsRequest.Builder()
                        .setAppKey(appKey)
                        .setTagMac(tagMac)
                        .setListener(new MeridianRequest.PageListener<>() {
                            @Override
                            public void onResponse(List<TagBeacon> tagBeacons) {
                                // MACs are compared ignoring case. Only the first match is used,
                                // because of the break after the tags request is sent. If no tag
                                // matches, nothing changes and the spinner keeps running.
                                for (final TagBeacon tag : tagBeacons) {
                                    if (tag.getMac().equalsIgnoreCase(tagMac)) {
                                        beacon = tag;
                                        title = beacon.getName();
                                        detailsRequest = null;

                                        // A second request for the same MAC fetches location data.
                                        // Each matching tag on its pages is merged into the beacon
                                        // already held through updateLocation.
                                        tagsRequest = new TagsRequest.Builder()
                                                .setAppKey(appKey)
                                                .setTagMac(tagMac)
                                                .setListener(new MeridianRequest.PageListener<>() {
                                                    @Override
                                                    public void onResponse(List<TagBeacon> tagBeacons) {
                                                        for (final TagBeacon tag : tagBeacons) {
                                                            if (tag.getMac().equalsIgnoreCase(tagMac)) {
                                                                beacon.updateLocation(tag);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                        // The tick starts whether or not the view exists.
                                                        // updateLastHeard returns early when the fragment is
                                                        // not added, and onDetach stops the tick.
                                                        scheduleRefresh();

                                                        if (isAdded() && getView() != null && getActivity() != null) {
                                                            getActivity().runOnUiThread(() -> updateViews());
                                                        }
                                                        tagsRequest = null;
                                                    }
                                                })
                                                .setErrorListener(new MeridianRequest.ErrorListener() {
                                                    @Override
                                                    public void onError(Throwable t) {
                                                        // The tag stays unlocated; the sheet shows the details
                                                        // already held, as onComplete does.
                                                        scheduleRefresh();
                                                        if (isAdded() && getView() != null && getActivity() != null) {
                                                            getActivity().runOnUiThread(() -> updateViews());
                                                        }
                                                        tagsRequest = null;
                                                    }
                                                })
                                                .build();
                                        tagsRequest.sendRequest();
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
                        .setErrorListener(new MeridianRequest.ErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                // A failed details request only hides the spinner, and only if the
                                // view still exists. The beacon stays null and the sections stay
                                // empty.
                                if (!isAdded() || getView() == null) return;
                                if (getActivity() == null) return;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (beaconLoader != null) {
                                            beaconLoader.setVisibility(View.GONE);
                                            beaconLoader.runAnimation(false);
                                        }
                                    }
                                });
                            }
                        })
                        .build();
                detailsRequest.sendRequest();
            }
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views, sets up the label and external-id list, and draws once, so a beacon loaded
     * before the view existed is shown at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mr_tag_sheet, container, false);
        titleView = view.findViewById(R.id.fts_title);
        directionsButton = view.findViewById(R.id.fts_directions_button);
        progressBar = view.findViewById(R.id.ftl_progress);
        beaconLoader = view.findViewById(R.id.fts_loader);
        tagLoader = view.findViewById(R.id.fts_tag_loader);
        locatingTitleView = view.findViewById(R.id.fts_locating_title);
        tagImage = view.findViewById(R.id.fts_image);
        loadingLayout = view.findViewById(R.id.fts_loading_layout);
        lastHeardView = view.findViewById(R.id.fts_last_heard_value);
        sectionList = view.findViewById(R.id.fts_data);
        titleView.setText(title);
        sectionList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        sectionAdapter = new SectionAdapter(getResources());
        sectionList.setAdapter(sectionAdapter);

        if (getContext() != null) {
            ColorUtil.tintBackground(directionsButton, ContextCompat.getColor(getContext(), R.color.mr_color_primary));
            final Drawable directionsDrawable = ContextCompat.getDrawable(getContext(), R.drawable.mr_ic_directions);
            if (directionsDrawable != null) {
                // mutate keeps the color filter from changing other drawables that share this
                // resource's state.
                directionsDrawable.mutate();
                directionsDrawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getContext(), R.color.mr_white), BlendMode.SRC_IN));
                // Converts 30 dp to pixels and shifts the icon's bounds right by that amount. At
                // density 2.0, size is 60 px, so a 48 px wide icon gets left 60 and right 108.
                final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
                directionsDrawable.setBounds(size, 0, directionsDrawable.getIntrinsicWidth() + size, directionsDrawable.getIntrinsicHeight());
                directionsButton.setCompoundDrawables(directionsDrawable, null, null, null);
            }
            directionsButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_white));
            directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A beacon without a map id makes the click do nothing. Otherwise a directions
                    // link built with the stored editor key is posted.
                    if (!Strings.isNullOrEmpty(beacon.getMapId())) {
                        final EditorKey editorKey = (EditorKey) getArguments().getSerializable("TagBottomSheet.APP_EDITOR_KEY");
                        OpenLinkEvent.link(Link.forDirectionsToTag(beacon, editorKey)).post();
                    }
                }
            });
        }

        updateViews();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        beaconLoader.dispose();
        tagLoader.dispose();
        beaconLoader = null;
        tagLoader = null;
        sectionAdapter = null;
        cancelRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelRefresh();
        if (detailsRequest != null) {
            detailsRequest.cancel();
            detailsRequest = null;
        }

        if (tagsRequest != null) {
            tagsRequest.cancel();
            tagsRequest = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BottomSheetStateEvent.setState(7).post();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTagLocationEvent(UpdateTagLocationEvent event) {
        if (beacon != null && title.equals(event.getBeacon().getName())) {
            if (((beacon.getImageURL() == null && event.getBeacon().getImageURL() != null) || (beacon.getImageURL() != null && !beacon.getImageURL().equalsIgnoreCase(event.getBeacon().getImageURL()))) || (beacon.getLocation() == null && event.getBeacon().getLocation() != null)) {
                beacon = event.getBeacon();
                title = beacon.getName();
                updateViews();
            } else {
                beacon = event.getBeacon();
                updateLastHeard();
            }
        } else {
            if (beacon == null)
                scheduleRefresh();
            beacon = event.getBeacon();
            title = beacon.getName();
            updateViews();
        }
    }

    /**
     * Rows are kept in order by compare on type, so the labels row (type 0) comes before the
     * external-id row (type 1).
     */
    private static class SectionAdapter extends RecyclerViewOrderedListAdapter<Section> {
        private final Resources resources;

        SectionAdapter(Resources resources) {
            super(Section.class, R.layout.mr_tag_sheet_item);
            this.resources = resources;
        }

        /**
         * Rebuilds from scratch on every call. A beacon with no labels or no external id simply
         * gets no row for that field, and a null beacon leaves the list empty.
         */
        void setBeacon(TagBeacon beacon) {
            clear();

            if (beacon != null) {
                if (beacon.getLabels() != null && beacon.getLabels().size() > 0) {
                    add(new Section(0,
                            resources.getString(R.string.mr_labels),
                            null,
                            beacon.getLabels(),
                            beacon.getLabelIDs()));
                }

                if (!Strings.isNullOrEmpty(beacon.getExternalId())) {
                    add(new Section(1,
                            resources.getString(R.string.mr_fts_external_id),
                            beacon.getExternalId(),
                            null,
                            null));
                }
            }
        }

        @Override
        protected void bindView(View itemView, Section item) {
            ((TextView) itemView.findViewById(R.id.fts_section_name)).setText(item.title);
            final TextView detailsView = itemView.findViewById(R.id.fts_section_details);
            final RecyclerView listView = itemView.findViewById(R.id.fts_section_label_list);
            if (item.labels != null) {
                detailsView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
                final LabelAdapter labelAdapter = new LabelAdapter();
                labelAdapter.addAll(item.labels);
                listView.setAdapter(labelAdapter);
            } else {
                detailsView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                detailsView.setText(item.details);
            }
        }

        @Override
        public int compare(Section section1, Section section2) {
            return Integer.compare(section1.type, section2.type);
        }
    }

    @SuppressWarnings("rawtypes")
    private static class Section {
        private final int type;
        private final String title;
        private final String details;
        private final List labels;

        /**
         * Pairs names with ids by index. The loop is bounded by the size of ids, so names needs at
         * least that many entries; for example, ids [a, b] with names [x, y] give Label(a, x) and
         * Label(b, y). If either list is null, labels is null and the row shows details instead.
         */
        Section(int type, String title, String details, List names, List ids) {
            this.type = type;
            this.title = title;
            this.details = details;

            if (names != null && ids != null) {
                labels = new ArrayList<>(ids.size());
                for (int i = 0; i < ids.size(); i++) {
                    labels.add(new Label((String) ids.get(i), (String) names.get(i)));
                }
            } else {
                labels = null;
            }
        }
    }

    /**
     * Each chip shows a label name in the primary color on a tinted rectangle background. Tapping
     * it posts a link to the list for that single label.
     */
    private static class LabelAdapter extends RecyclerViewOrderedListAdapter<Label> {

        LabelAdapter() {
            super(Label.class, R.layout.mr_tag_sheet_label);
        }

        @Override
        protected void bindView(View view, Label label) {
            final TextView itemView = (TextView) view;
            itemView.setText(label.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenLinkEvent.link(Link.forSingleLabelList(label.getName(), label.getId())).post();
                }
            });
            final int color = ContextCompat.getColor(view.getContext(), R.color.mr_color_primary);
            itemView.setBackground(new TintedRectShapeDrawable(color, Dev.get().dpToPix(5), Dev.get().dpToPix(2)));
            itemView.setTextColor(color);
        }
    }

    private static class Label {
        private final String name;
        private final String id;

        Label(String id, String name) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Created through update() and delivered on the main thread to onUpdateTagLocationEvent of any
     * registered TagBottomSheet.
     */
    public static class UpdateTagLocationEvent extends BaseEvent {
        TagBeacon beacon;

        private UpdateTagLocationEvent(TagBeacon beacon) {
            this.beacon = beacon;
        }

        public static UpdateTagLocationEvent update(TagBeacon beacon) {
            return new UpdateTagLocationEvent(beacon);
        }

        TagBeacon getBeacon() {
            return beacon;
        }
    }
}
