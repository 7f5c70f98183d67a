/*
 * Lists amenity links in a bottom sheet fragment. newInstance stores the title, detail, on-map
 * flag, links and facilities in the arguments, onCreate reads them back into fields, and
 * onCreateView binds the title, the detail line and a RecyclerView whose LinksAdapter reads those
 * fields. Each row shows a facility icon tinted by colorFor, or a placemark icon when the link has
 * no facility type, and names the link's map only when the sheet is not for the shown map. Tapping
 * a row posts an OpenLinkEvent, and onStart and onResume post sheet events on the EventBus.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.util.Icons;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sheet listing amenities, such as the placemarks of a tapped cluster: a title (their category),
 * an optional detail line and one row per amenity link. Tapping a row opens its placemark. When
 * the amenities are not on the shown map, each row names the map it is on.
 */
public class AmenitiesBottomSheet extends Fragment {
    private String title;
    private String detail;
    private boolean onMap;
    private List<Link> links;
    private List<Facility> facilities;

    /**
     * links and facilities go into the arguments, so they must be Serializable lists.
     */
    public static AmenitiesBottomSheet newInstance(String title, ArrayList<Link> links, boolean onMap,
                                                   String detail, List<Facility> facilities) {
        final AmenitiesBottomSheet fragment = new AmenitiesBottomSheet();
        // A freshly made fragment has no arguments, so this normally creates a new Bundle.
        final Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putString("meridian.AmenitiesBottomSheet.Title", title);
        arguments.putString("meridian.AmenitiesBottomSheet.Detail", detail);
        arguments.putBoolean("meridian.AmenitiesBottomSheet.OnMap", onMap);
        arguments.putSerializable("meridian.AmenitiesBottomSheet.Links", links);
        // A List that does not implement Serializable throws ClassCastException at this cast.
        arguments.putSerializable("meridian.AmenitiesBottomSheet.Facilities", (Serializable) facilities);
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title, detail and facilities stay null and onMap stays false.
        if (getArguments() != null) {
            title = getArguments().getString("meridian.AmenitiesBottomSheet.Title");
            detail = getArguments().getString("meridian.AmenitiesBottomSheet.Detail");
            onMap = getArguments().getBoolean("meridian.AmenitiesBottomSheet.OnMap");
            // These unchecked casts rely on newInstance having stored lists of Link and Facility;
            // because of erasure a wrong element type would only show up when a row is bound.
            links = (List<Link>) getArguments().getSerializable("meridian.AmenitiesBottomSheet.Links");
            facilities = (List<Facility>) getArguments().getSerializable("meridian.AmenitiesBottomSheet.Facilities");
        }
        // links is made non-null here so getItemCount can call size() without a check; facilities
        // may stay null, which colorFor allows for.
        if (links == null) links = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mr_amenities_sheet, container, false);
        ((TextView) view.findViewById(R.id.fa_title)).setText(title);
        final TextView detailView = view.findViewById(R.id.fa_detail);
        detailView.setText(detail);
        // A null or empty detail hides the line with GONE, so it takes no space under the title.
        detailView.setVisibility(Strings.isNullOrEmpty(detail) ? View.GONE : View.VISIBLE);
        final RecyclerView list = view.findViewById(R.id.fa_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        list.setAdapter(new LinksAdapter());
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
    public void onResume() {
        super.onResume();
        // Asks for the collapsed state with variable height; since it is posted on every resume,
        // returning to this sheet moves it back to partial.
        BottomSheetEvent.showPartial(true).post();
    }

    /**
     * The link's own colour, else that of the facility of the same type, else grey.
     */
    private int colorFor(Link link, Facility.Type type) {
        // Any value other than -1 is used as the link's own colour.
        if (link.getColor() != -1) {
            return link.getColor();
        }
        // The first facility whose type matches wins, so later facilities of the same type are
        // ignored.
        if (facilities != null) {
            for (Facility facility : facilities) {
                if (facility.getType() == type) {
                    return facility.getColor();
                }
            }
        }
        // requireContext throws when detached, but the only caller reaches here after checking
        // that getContext() is non-null.
        return ContextCompat.getColor(requireContext(), R.color.mr_md_gray_600);
    }

    /**
     * An inner class, so it reads links, onMap and colorFor directly from the fragment rather than
     * from a copy.
     */
    class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return links.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The shared row layout's root must be a RelativeLayout, or this cast throws.
            return new ViewHolder((RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mr_search_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Link link = links.get(position);
            final Facility.Type type = link.getFacilityType();
            // Both branches set both icon visibilities because a recycled holder keeps whatever
            // the previous row left.
            if (type != null && getContext() != null) {
                holder.facilityIcon.setImageDrawable(Icons.Type.fromString(type.toString()).getIconDrawable(getContext(), 12));
                ColorUtil.tintBackground(holder.iconBackground, colorFor(link, type), 255);
                holder.iconContainer.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike GONE, keeps the hidden icon's space in the layout.
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setImageResource(R.drawable.mr_ic_placemark);
                if (getContext() != null) {
                    ColorUtil.tintImageView(holder.icon, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
                }
                holder.iconContainer.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
            }
            holder.titleText.setText(link.getName());
            holder.titleText.setTextColor(Color.BLACK);
            // The else branch hides the map line again, so a recycled row never keeps an earlier
            // link's map name.
            if (!onMap && !Strings.isNullOrEmpty(link.getMapInfo())) {
                holder.detailsText.setText(link.getMapInfo());
                holder.detailsText.setVisibility(View.VISIBLE);
            } else {
                holder.detailsText.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each bind sets a new listener that replaces the old one, so a tap opens the
                    // row's current link.
                    OpenLinkEvent.link(link).fromView(view).post();
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final RelativeLayout itemLayout;
            final ImageView icon;
            final RelativeLayout iconContainer;
            final ImageView iconBackground;
            final ImageView facilityIcon;
            final TextView titleText;
            final TextView detailsText;

            ViewHolder(RelativeLayout layout) {
                super(layout);
                itemLayout = layout;
                icon = layout.findViewById(R.id.fs_li_icon);
                iconContainer = layout.findViewById(R.id.fs_icon_container);
                iconBackground = layout.findViewById(R.id.fs_icon_background);
                facilityIcon = layout.findViewById(R.id.fs_facility_icon);
                titleText = layout.findViewById(R.id.fs_li_link_title);
                detailsText = layout.findViewById(R.id.fs_li_link_details);
            }
        }
    }
}
